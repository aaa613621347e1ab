/*
 * Receives room, device, publishing, media-player and stream callbacks from the Zego live-room SDK
 * and turns them into calls on the shared RTCEngineZego and into metrics reports. Many callbacks
 * do nothing. Many others wrap their arguments in a Param and pass them through onCollectData,
 * which tags each report with the source "zego" and a numeric subtype. State is written into the
 * engine rather than kept here. Login success starts the preview and registers remote streams, and
 * publish results toggle the engine's publish state. Stream add and delete events update its
 * remote stream list, and media-player events flip playingPlayerMap entries and resolve a player
 * index to its stream ID.
 */
package com.rendavel.rtc.zego

import com.alibaba.android.arouter.utils.TextUtils
import com.rendavel.rtc.zego.interfaces.ZegoMediaPlayerWithIndexCallback
import com.obvalia.log.Param
import com.obvalia.utils.LogEx
import com.zego.zegoliveroom.callback.IZegoAVEngineCallback
import com.zego.zegoliveroom.callback.IZegoDeviceEventCallback
import com.zego.zegoliveroom.callback.IZegoLiveEventCallback
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback
import com.zego.zegoliveroom.callback.IZegoRoomCallback
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality
import com.zego.zegoliveroom.entity.ZegoRoomInfo
import com.zego.zegoliveroom.entity.ZegoStreamInfo

/**
 * 消息事件回调
 *
 * 该对象用于处理 SDK 触发的消息回调事件
 */
class ZegoEventHandler constructor(private val rtcEngine: RTCEngineZego) :
    ZegoMediaPlayerWithIndexCallback(), IZegoLoginCompletionCallback, IZegoDeviceEventCallback,
    IZegoLiveEventCallback, IZegoAVEngineCallback, IZegoLivePublisherCallback, IZegoRoomCallback {

    companion object {
        private const val TAG = "ZegoEventHandler"
    }

    /**
     * 收集上报数据
     * @param key 数据类型
     * @param value 数据类型对应的值
     * @param subType 子类型
     *
     */
    private fun onCollectData(key: String, value: Any?, subType: Int) {
        // The value is stored under the given key, so a caller that passes a Param gets it nested
        // one level deep, as onDeviceError and onNetworkQuality do.
        val param = Param().apply {
            put(key, value)
        }
        // Nothing is reported when options is null or no dataCollectedCallback is set; the event
        // is then dropped.
        rtcEngine.options?.let {
            it.dataCollectedCallback?.onDataCollected("zego", subType, param)
        }
    }

    override fun onAVEngineStart() {
        LogEx.info("$TAG 即构教室音频开始")
    }

    override fun onAVEngineStop() {
        LogEx.info("$TAG 即构教室音频结束，已经退出教室")
        // The engine stopping is treated as having left the room, so the engine's own leave logic
        // is run from this callback.
        rtcEngine.leaveRoom()
    }

    override fun onCaptureAudioFirstFrame() {

    }

    override fun onCaptureVideoFirstFrame() {

    }

    override fun onCaptureVideoSizeChangedTo(width: Int, height: Int) {

    }

    /**
     * 设备错误回调
     *
     * @param errorCode 错误码
     * @param deviceName 设备名称
     */
    override fun onDeviceError(deviceName: String?, errorCode: Int) {
        // The whole device Param is reported as a single value under "deviceError", inside the
        // Param that onCollectData builds.
        val param = Param()
        deviceName.let { param.put("deviceName", it) }
        param.put("errorCode", errorCode)
        onCollectData("deviceError", param, 8106)

        // Only error code -5 from the device named exactly "microphone" is raised to the app, as
        // error 2000; every other device error is reported but not raised.
        if (errorCode == -5 && deviceName == "microphone") {
            rtcEngine.notifyError(false, 2000, "录音设备启动失败")
        }
    }

    /**
     * 断开连接回调
     *
     * @param errorCode 错误码
     * @param roomID 房间ID
     */
    override fun onDisconnect(errorCode: Int, roomID: String?) {
        onCollectData("disconnect", errorCode, 8103)
    }

    /**
     * 引擎致命错误回调
     *
     * @param errorCode 错误码
     */
    override fun onFatalError(errorCode: Int) {

    }

    /**
     * 连麦邀请的回调
     *
     * @param seq 请求 ID
     * @param fromUserID 邀请者userID
     * @param fromUserName 邀请者UserName
     * @param roomID 房间ID
     */
    override fun onJoinLiveRequest(seq: Int, fromUserID: String?, fromUserName: String?, roomID: String?) {

    }

    /**
     * 被踢出房间的回调
     *
     * @param reason 踢出原因
     * @param roomID 房间ID
     * @param customReason 自定义踢出原因
     */
    override fun onKickOut(reason: Int, roomID: String?, customReason: String?) {
        onCollectData("kickOut", reason, 8102)
    }

    /**
     * 直播相关信息的回调
     *
     * @param event 事件类型
     * @param info 直播相关信息的数据
     */
    override fun onLiveEvent(event: Int, info: HashMap<String, String>?) {

    }

    /**
     * 登录房间回调
     *
     * @param errorCode 错误码, 0 为成功
     * @param listStream 当前房间已经在推的流
     */
    override fun onLoginCompletion(errorCode: Int, listStream: Array<out ZegoStreamInfo>?) {
        // Error code 0 means the room was joined; on success the order is preview, then existing
        // streams, then the enter-channel notification.
        if (errorCode == 0) {
            // Supervise mode skips the local preview but still registers remote streams and
            // reports success.
            if (!rtcEngine.options.isSuperviseMode) {
                rtcEngine.startPreview(
                    rtcEngine.userInfo.userId,
                    rtcEngine.userInfo.roomId,
                    rtcEngine.userInfo.streamId
                )
            }
            // listStream holds the streams already being pushed when the room was joined; it is
            // passed to the engine as received, null included.
            rtcEngine.updateRemoteStreams(listStream)
            rtcEngine.onEnterChannelSuccess()
            LogEx.info("$TAG 进入即构频道成功")
        } else {
            // These three codes are handled as a join timeout and raised as error 70000 with an
            // empty message; any other non-zero code is only logged.
            if (arrayOf(21200028, 51200028, 60001004).contains(errorCode)) {
                LogEx.info("$TAG 进入即构频道超时")
                rtcEngine.notifyError(false, 70000, "")
            } else {
                LogEx.info("$TAG 进入即构频道失败")
            }
        }
    }

    /**
     * 网络质量更新回调
     *
     * @param userID 用户ID, 为空时上报本地用户ID
     * @param txQuality 上行网络质量
     * @param rxQuality 下行网络质量
     */
    override fun onNetworkQuality(userID: String?, txQuality: Int, rxQuality: Int) {
        val param = Param()
        // An empty or null userID stands for the local user, so the engine's local user ID is
        // reported in its place; for example ("", 1, 2) reports uid = local ID, txQuality 1 and
        // rxQuality 2.
        param.put("uid", if (TextUtils.isEmpty(userID)) rtcEngine.getLocalUserId() else userID)
        param.put("txQuality", txQuality)
        param.put("rxQuality", rxQuality)
        onCollectData("network", param, 8115)
    }

    /**
     * 播放流结束回调
     * @param playerIndex 流索引
     */
    override fun onPlayEnd(playerIndex: Int) {
        // The player is marked stopped before dispatching, both for index 3 and for stream
        // players.
        rtcEngine.playingPlayerMap[playerIndex] = false
        // 3 为混音播放器
        if (playerIndex == 3) {
            rtcEngine.engineListener.onAudioMixingFinished()
        } else {
            // Other indexes are mapped back to their stream through playerStreamMap; true tells
            // handlePlayEnd that playback ended normally, while onPlayError sends false down the
            // same path.
            val streamId = rtcEngine.playerStreamMap[playerIndex]
            rtcEngine.handlePlayEnd(streamId, true)
        }
    }

    /**
     * 播放流错误回调
     * @param code 错误码
     * @param playerIndex 流索引
     */
    override fun onPlayError(code: Int, playerIndex: Int) {
        // Same dispatch as onPlayEnd, except that the failure is first reported with the player
        // index and error code.
        rtcEngine.playingPlayerMap[playerIndex] = false
        val param = Param()
        param.put("index", playerIndex)
        param.put("code", code)
        onCollectData("mediaPlayError", param, 8101)
        if (playerIndex == 3) {
            rtcEngine.engineListener.onAudioMixingFinished()
        } else {
            val streamId = rtcEngine.playerStreamMap[playerIndex]
            rtcEngine.handlePlayEnd(streamId, false)
        }
    }

    /**
     * 播放流开始回调
     * @param playerIndex 流索引
     */
    override fun onPlayStart(playerIndex: Int) {
        rtcEngine.playingPlayerMap[playerIndex] = true
    }

    override fun onPublishQualityUpdate(streamID: String?, zegoStreamQuality: ZegoPublishStreamQuality) {
        // Each field of the SDK's publish quality sample is copied under a short key (vnetFps
        // becomes fps, vkbps becomes kbps), and the set is reported as one publishQuality value.
        val param = Param().apply {
            put("fps", zegoStreamQuality.vnetFps)
            put("cfps", zegoStreamQuality.vcapFps)
            put("vencFps", zegoStreamQuality.vencFps)
            put("kbps", zegoStreamQuality.vkbps)
            put("acapFps", zegoStreamQuality.acapFps)
            put("afps", zegoStreamQuality.anetFps)
            put("akbps", zegoStreamQuality.akbps)
            put("rtt", zegoStreamQuality.rtt)
            put("pktLostRate", zegoStreamQuality.pktLostRate)
            put("quality", zegoStreamQuality.quality)
            put("isHardwareVenc", zegoStreamQuality.isHardwareVenc)
            put("width", zegoStreamQuality.width)
            put("height", zegoStreamQuality.height)
            put("cpuTotalUsage", zegoStreamQuality.cpuTotalUsage)
        }
        onCollectData("publishQuality", param, 8108)
    }

    override fun onPublishStateUpdate(stateCode: Int, streamID: String?, streamInfo: HashMap<String, Any>?) {
        // State code 0 marks publishing as started; any other code marks it stopped, and the raw
        // code is reported in both cases.
        if (stateCode == 0) {
            rtcEngine.onPublishStart()
        } else {
            rtcEngine.onPublishStop()
        }
        onCollectData("publishState", stateCode, 8107)
    }

    /**
     * 重连回调
     *
     * @param errorCode 错误码
     * @param roomID 房间ID
     */
    override fun onReconnect(errorCode: Int, roomID: String?) {
        onCollectData("reconnect", errorCode, 8104)
    }

    /**
     * 接收到自定义信息的回调
     *
     * @param userID 发送信息的用户ID
     * @param userName 发送信息的用户名称
     * @param content 信息内容
     * @param roomID 房间ID
     */
    override fun onRecvCustomCommand(userID: String?, userName: String?, content: String?, roomID: String?) {

    }

    /**
     * 房间信息更新回调
     *
     * @param info 房间信息
     * @param roomID 房间ID
     */
    override fun onRoomInfoUpdated(info: ZegoRoomInfo?, roomID: String?) {

    }

    override fun onStreamEvent(event: Int, streamID: String?, extraInfo: HashMap<String, String>?) {
        // The description is used only in the log line below; codes outside the listed ones log a
        // generic text.
        val eventDesc: String = when (event) {
            100 -> "开始推流"
            101 -> "推流成功"
            102 -> "推流失败"
            103 -> "开始重试推流"
            104 -> "重试推流成功"
            105 -> "重试推流失败"
            106 -> "推流结束"
            200 -> "开始拉流"
            201 -> "拉流成功"
            202 -> "拉流失败"
            203 -> "开始重试拉流"
            204 -> "重试拉流成功"
            205 -> "重试拉流失败"
            206 -> "拉流结束"
            else -> "未知视频流状态"
        }
        // Only publish outcomes change engine state: 101 and 104 start it, and 102, 105 and 106
        // stop it. Publish start and retry-start codes and every pull code (2xx) are only logged.
        when (event) {
            101, 104 -> {
                rtcEngine.onPublishStart()
            }
            102, 105, 106 -> {
                rtcEngine.onPublishStop()
            }
        }
        LogEx.info("$TAG 即构streamEvent $eventDesc")
    }

    override fun onStreamExtraInfoUpdated(listStream: Array<out ZegoStreamInfo>?, roomID: String?) {

    }

    override fun onStreamUpdated(type: Int, listStream: Array<out ZegoStreamInfo>, roomID: String) {
        // 2001 新增流, 2002 删除流
        if (2001 == type) {
            // Newly added streams are handed to the engine as they arrive.
            rtcEngine.updateRemoteStreams(listStream)
        } else if (2002 == type) {
            // Each stream ID is expected to begin with a numeric uid before the first "-", so
            // "1024-main" gives 1024; a non-numeric prefix makes toLong throw before any stream is
            // removed.
            val uids = ArrayList<Long>(listStream.size).apply {
                listStream.forEach {
                    add(it.streamID.split("-".toRegex()).toTypedArray()[0].toLong())
                }
            }
            val param = Param()
            param.put("uids", uids)
            onCollectData("streamDeleted", param, 8113)
            // The deleted uids are reported before the engine drops the streams.
            rtcEngine.removeRemoteStreams(listStream)
            LogEx.info("on user offline, uids : $uids")
        } else {
            // Types other than 2001 and 2002 are logged and ignored.
            LogEx.warn("unexcepted type : $type")
        }
    }

    /**
     * 房间临时性断开的回调
     *
     * @param errorCode 错误码
     * @param roomID 房间ID
     */
    override fun onTempBroken(errorCode: Int, roomID: String?) {
        onCollectData("tempBroken", errorCode, 8105)
    }

    override fun onTokenWillExpired(roomID: String?, remainTimeInSecond: Int) {

    }

    override fun onVideoBackendTypeChanged(type: Int) {

    }
}
