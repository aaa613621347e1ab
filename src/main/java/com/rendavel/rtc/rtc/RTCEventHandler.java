package com.rendavel.rtc.rtc;

/**
 * Listener for engine events. BaseRTCEngine delivers them through RTCEventHandlerInternal, which
 * calls listeners on the main looper.
 */
public interface RTCEventHandler {
    /**
     * 出现错误时的回调
     *
     * @param fatal 是否为严重错误
     * @param err   errorCode
     * @param msg   errorMsg
     */
    void onError(boolean fatal, int err, String msg);


    /**
     * 首帧出现。
     *
     * @param width  首帧视频宽
     * @param height 首帧视频高
     */
    void onFirstLocalVideoFrame(int width, int height);

    /**
     * 加入房间
     */
    void onJoinRoom();

    /**
     * 离开房间
     */
    void onLeaveRoom();

    /**
     * 用户加入
     *
     * @param peer 加入的用户Id
     */
    void onPeerEnter(long peer);

    /**
     * 远端视频开始
     *
     * @param streamId 流id
     * @param width    视频分辨率的宽
     * @param height   视频分辨的高
     */
    void onRemoteVideoStarted(long streamId, int width, int height);

    /**
     * 远端视频统计信息
     *
     * @param peer   用户Id
     * @param bps    视频码率(bps)
     * @param fps    视频帧率(fps)
     * @param jitter 视频抖动
     */
    void onRemoteVideoStats(long peer, int bps, int fps, int jitter);

    /**
     * 本地视频流状态
     *
     * @param bps 视频码率(bps)
     * @param fps 视频帧率(fps)
     */
    void onLocalVideoStats(int bps, int fps);


    /**
     * 网络质量回调
     *
     * @param uid        用户Id
     * @param roomId     房间Id
     * @param upStream   上行网络质量
     * @param downStream 下行网络质量
     */
    void onNetworkQuality(long uid, long roomId, int upStream, int downStream);

    /**
     * 音频质量回调
     *
     * @param player    user id
     * @param quality   音频质量
     * @param audioLoss 音频丢失
     * @param downLoss  下行丢失
     */
    void onAudioQuality(long player, int quality, short audioLoss, short downLoss);

    /**
     * 视频尺寸变化
     *
     * @param player user id
     * @param width  px
     * @param height px
     */
    void onVideoSizeChanged(long player, int width, int height);


    /**
     * 混音结束
     */
    void onAudioMixingFinished();

    /**
     * Does nothing by default; implementers override it only when they need mixing state changes.
     */
    default void onAudioMixingStateChanged(int state, int errorCode) {

    }
}
