/*
 * Receives stream-playback callbacks from the Zego SDK, reports quality and state samples as
 * metrics, and forwards remote video start and size changes to the engine listener. The only state
 * kept is scaleMap, which remembers the last width and height seen in each stream's quality
 * update. The first-video-frame callback reads that size and reports 0 x 0 if no quality update
 * came first. Stream IDs are read as "<uid>-...", and the text before the first "-" becomes the
 * user ID.
 */
package com.rendavel.rtc.zego

import android.text.TextUtils
import com.obvalia.log.Param
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback2
import com.zego.zegoliveroom.entity.ZegoPlayStats
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality

class ZegoLivePlayCallback(private val rtcEngine: RTCEngineZego) : IZegoLivePlayerCallback2 {

    /**
     * Keyed by stream ID; each quality update overwrites the previous entry for that stream.
     */
    private val scaleMap = mutableMapOf<String, Scale>()

    /**
     * 收集上报数据
     * @param key 数据类型
     * @param value 数据类型对应的值
     * @param subType 子类型
     *
     */
    private fun onCollectData(key: String, value: Any?, subType: Int) {
        // Reports one key/value pair under the source "zego"; the report is dropped when options
        // or its dataCollectedCallback is absent.
        val param = Param().apply {
            put(key, value)
        }
        rtcEngine.options?.let {
            it.dataCollectedCallback?.onDataCollected("zego", subType, param)
        }
    }

    override fun onInviteJoinLiveRequest(seq: Int, fromUserID: String?, fromUserName: String?, roomID: String?) {

    }

    /**
     * 收到拉流质量更新时的回调
     *
     * @param streamID 流 ID
     * @param zegoStreamQuality 流质量
     */
    override fun onPlayQualityUpdate(streamID: String, zegoStreamQuality: ZegoPlayStreamQuality) {
        val param = Param().apply {
            put("fps", zegoStreamQuality.vnetFps)
            put("vdjFps", zegoStreamQuality.vdjFps)
            put("vdecFps", zegoStreamQuality.vdecFps)
            put("vrndFps", zegoStreamQuality.vrndFps)
            put("kbps", zegoStreamQuality.vkbps)
            put("afps", zegoStreamQuality.anetFps)
            put("adjFps", zegoStreamQuality.adjFps)
            put("adecFps", zegoStreamQuality.adecFps)
            put("arndFps", zegoStreamQuality.arndFps)
            put("akbps", zegoStreamQuality.akbps)
            put("audioBreakRate", zegoStreamQuality.audioBreakRate)
            put("videoBreakRate", zegoStreamQuality.videoBreakRate)
            put("rtt", zegoStreamQuality.rtt)
            put("pktLostRate", zegoStreamQuality.pktLostRate)
            put("quality", zegoStreamQuality.quality)
            put("delay", zegoStreamQuality.delay)
            put("isHardwareVdec", zegoStreamQuality.isHardwareVdec)
            put("width", zegoStreamQuality.width)
            put("height", zegoStreamQuality.height)
        }
        // A uid is added only for non-empty IDs that contain "-". For example, "88-cam" adds uid
        // "88" as a string, while an ID without "-" is reported with no uid.
        streamID?.let {
            if (!TextUtils.isEmpty(streamID) && streamID.contains("-")) {
                val uid = it.split("-".toRegex()).dropLastWhile { part -> part.isEmpty() }.toTypedArray()[0]
                param.put("uid", uid)
            }
        }
        // The size is stored even when no uid could be parsed, for later use by
        // onRecvRemoteVideoFirstFrame.
        scaleMap[streamID] = Scale(zegoStreamQuality.width, zegoStreamQuality.height)
        onCollectData("playQuality", param, 8110)
    }

    /**
     * 收到拉流状态更新时的回调
     *
     * @param stateCode 状态返回码
     * @param streamID 流id
     */
    override fun onPlayStateUpdate(stateCode: Int, streamID: String?) {
        val param = Param().apply {
            put("stateCode", stateCode)
            put("streamID", streamID)
        }
        onCollectData("playState", param, 8109)
    }

    override fun onPlayStatsUpdate(stats: ZegoPlayStats?) {

    }

    override fun onPlaySwitched(error: Int, streamID: String?) {

    }

    override fun onPlayVideoSuperResolutionUpdate(streamID: String?, state: Int, errorCode: Int) {

    }

    override fun onRecvEndJoinLiveCommand(fromUserID: String?, fromUserName: String?, roomID: String?) {

    }

    override fun onRecvRemoteAudioFirstFrame(streamID: String?) {

    }

    /**
     * 收到远程视频首帧时的回调
     *
     * @param streamID 流 ID
     */
    override fun onRecvRemoteVideoFirstFrame(streamID: String) {
        // Unlike onPlayQualityUpdate, this does not check the ID for "-". An ID without one is
        // parsed whole, so "77" gives uid 77, and a non-numeric prefix makes toLong throw.
        val uid = streamID.split("-".toRegex()).toTypedArray()[0].toLong()
        // Falls back to 0 x 0 when the first frame arrives before any quality update for this
        // stream.
        val scale = scaleMap[streamID] ?: Scale(0, 0)
        val (width, height) = scale
        rtcEngine.engineListener.onRemoteVideoStarted(uid, width, height)
    }

    override fun onRemoteCameraStatusUpdate(streamID: String?, status: Int, reason: Int) {

    }

    override fun onRemoteMicStatusUpdate(streamID: String?, status: Int, reason: Int) {

    }

    override fun onRemoteSpeakerStatusUpdate(streamID: String?, status: Int, reason: Int) {

    }

    override fun onRenderRemoteVideoFirstFrame(streamID: String?) {

    }

    override fun onVideoDecoderError(codecID: Int, errorCode: Int, streamID: String?) {

    }

    /**
     * 收到视频尺寸变更信息时的回调
     *
     * @param streamID 流 ID
     * @param width 视频宽
     * @param height 视频高
     */
    override fun onVideoSizeChangedTo(streamID: String, width: Int, height: Int) {
        // The reported size comes from this callback's own arguments, not from scaleMap, and
        // scaleMap is left unchanged here.
        val uid = streamID.split("-".toRegex()).toTypedArray()[0].toLong()
        rtcEngine.engineListener.onVideoSizeChanged(uid, width, height)
    }
}
