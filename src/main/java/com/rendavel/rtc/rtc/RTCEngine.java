package com.rendavel.rtc.rtc;

import android.view.SurfaceView;
import android.view.View;

import com.rendavel.face.interfaces.IFaceRender;
import com.rendavel.rtc.callback.RtcCallback;
import com.rendavel.rtc.rtc.model.JoinRoomOptions;
import com.rendavel.rtc.rtc.model.RtcEngineOptions;
import com.rendavel.rtc.rtc.model.VideoProfile;
import com.rendavel.videosource.CameraVideoConsumer;

/**
 * RTCEngine定义了RTC引擎需要实现的接口
 */
public interface RTCEngine extends CameraVideoConsumer {

    /**
     * 加入房间
     *
     * @param options  加入房间选项
     * @param callback 结果回调
     */
    void joinRoom(JoinRoomOptions options, RtcCallback callback);

    /**
     * 退出房间
     *
     * @param classId  房间ID
     * @param callback 结果回调
     */
    void leaveRoom(long classId, RtcCallback callback);

    /**
     * 设置角色
     *
     * @param role     角色
     * @param callback 结果回调
     */
    void setRole(int role, RtcCallback callback);

    /**
     * 开始录制
     *
     * @param callback     结果回调
     * @param expireMillis 超时时长
     */
    void startRecord(RtcCallback callback, long expireMillis);

    /**
     * 结束录制
     *
     * @param callback 结果回调
     */
    void stopRecord(RtcCallback callback);

    /**
     * 获取引擎描述
     */
    RTCEngineDesc getEngineDesc();

    /**
     * 添加事件监听器
     *
     * @param eventHandler 事件监听器
     */
    void addEventHandler(RTCEventHandler eventHandler);

    /**
     * 移除事件监听器
     *
     * @param eventHandler 事件监听器
     */
    void removeEventHandler(RTCEventHandler eventHandler);

    /**
     * 设置本地图像
     *
     * @param view 顯示視圖
     */
    void setLocalView(View view);

    /**
     * 设置本地图像
     *
     * @param surfaceView 顯示視圖
     */
    void setLocalSurfaceView(SurfaceView surfaceView);

    /**
     * 设置远端图像
     *
     * @param view   顯示視圖
     * @param userId 用户Id
     */
    void setRemoteView(View view, long userId);

    /**
     * 设置远端图像
     *
     * @param view   顯示視圖
     * @param userId 用户Id
     */
    void setRemoteSurfaceView(SurfaceView view, long userId);

    /**
     * 设置美颜
     *
     * @param render 美颜渲染
     */
    void setFaceRender(IFaceRender render);

    /**
     * 创建渲染视图
     *
     * @return 创建的视图
     */
    View createRenderView(boolean remote, boolean zOrderOnTopOfSrc);

    /**
     * 获取本地图像视图
     *
     * @return 本地图像视图
     */
    SurfaceView getLocalSurfaceView();


    /**
     * 静音或取消静音远端视频
     *
     * @param peerId 要静音或取消静音的流对应的云端ID
     * @param mute   是否静音，true为静音，false不静音。
     * @return 操作的返回码
     */
    int muteRemoteVideo(long peerId, boolean mute);

    /** Turns the local camera's video on or off. */
    default int enableLocalVideo(boolean enabled) {
        return setCameraEnabled(enabled);
    }

    /** Shows or stops a remote user's video: its mute turned round. */
    default int enableRemoteVideo(long peerId, boolean enabled) {
        return muteRemoteVideo(peerId, !enabled);
    }

    /**
     * 静音或取消静音远端音频
     *
     * @param peerId 要静音或取消静音的流对应的云端ID
     * @param mute   是否静音，true为静音，false不静音。
     * @return 操作的返回码
     */
    int muteRemoteAudio(long peerId, boolean mute);

    /**
     * 是否开启本地音频
     *
     * @param enable 是否开启
     * @return 操作结果的返回码
     */
    int setAudioEnabled(boolean enable);

    /**
     * 设置麦克风音量
     *
     * @param volume 音量大小
     * @return 操作结果的返回码
     */
    int setCaptureVolume(int volume);

    /**
     * 设置播放端音量。
     *
     * @param volume 音量大小
     * @return 操作结果的返回码
     */
    int setPlaybackVolume(int volume);

    /**
     * 是否开启本地视频采集。
     *
     * @param enable 是否开启
     * @return 操作结果的返回码
     */
    int setCameraEnabled(boolean enable);

    /**
     * 切换前后置摄像头。
     *
     * @return 操作结果的返回码
     */
    int switchCamera();

    /**
     * 指定切换前后置摄像头。
     *
     * @param front 是否是前置摄像头
     * @return 操作结果的返回码
     */
    int switchCamera(boolean front);

    /**
     * 配置视频质量。
     *
     * @return 操作结果是否成功
     */
    boolean setVideoProfile(VideoProfile videoProfile);

    /**
     * 配置音频质量。
     *
     * @param audioProfile 编码规格
     * @return 操作结果的返回码
     */
    int setAudioProfile2(int audioProfile);

    /**
     * 设置视频规格
     *
     * @param frameRate 帧率
     * @return 操作结果的返回码
     */
    default int setVideoFrameRate(int frameRate) {
        // The frame rate is passed unchanged to setVideoBitrate, so by default both share one
        // value; engines needing a real frame rate override this.
        return setVideoBitrate(frameRate);
    }

    ;

    /**
     * 设置视频规格
     *
     * @param videoQuality 视频质量
     * @return 操作结果的返回码
     */
    default int setVideoQuality(int videoQuality) {
        // The quality level is likewise handed unchanged to setVideoBitrate.
        return setVideoBitrate(videoQuality);
    }

    /**
     * 设置视频码率
     *
     * @param bitrate 视频码率
     * @return 操作结果的返回码
     */
    int setVideoBitrate(int bitrate);

    /**
     * 开始本地录音
     *
     * @return 操作结果的返回码
     */
    int startLocalRecord(String filename, boolean preDefined, int recordVol, boolean durationMs);

    /**
     * 设置日志输出级别
     *
     * @param level 日志输出级别
     * @return 操作的返回码
     */
    int setLogLevel(int level);

    /**
     * 获取引擎版本号
     */
    String getVersion();

    /**
     * 获取日志路径
     */
    String getLogPath();

    void setChannelName(String name);

    /**
     * BaseRTCEngine returns null; only engines that override this supply a player.
     */
    RTCPlayer getPlayer(long peerId);

    int getAudioState();

    int getNetworkState();

    long getDuration();

    long getCurrentTime();

    int getPeerCount();

    int getRemoteCount();

    /**
     * 恢复为前置摄像头。
     */
    void restoreCamera();

    /**
     * 重置
     */
    void reset();

    /**
     * 获取房间状态
     */
    JoinRoomState getRoomState();

    /**
     * 初始化
     *
     * @param options  配置信息
     * @param callback sdk初始化完成回调
     */
    void init(RtcEngineOptions options, InitSdkFinishCallback callback);

    /**
     * 使用ID加入房间
     *
     * @param dbUserId     用户Id
     * @param vendorUserId 房间Id
     * @param streamId     流Id
     * @param utcToken     房间密钥
     */
    void joinRoomWithIds(long dbUserId, long vendorUserId, String streamId,String utcToken);

    /**
     * 申请音频焦点
     *
     * @return 请求结果：true，请求成功。false，请求失败；
     */
    boolean requestAudioFocus2();

    /**
     * Starts a session for the given class and session id, optionally recording; the result goes
     * to callback.
     */
    void startSession(int classId, String sessionId, boolean record, RtcCallback callback);

    /**
     * The default drops preview and delegates to startSession; engines that support preview
     * override it.
     */
    default void startSessionWithPreview(int classId, String sessionId, boolean record, boolean preview, RtcCallback callback) {
        startSession(classId, sessionId, record, callback);
    }

    /**
     * 回复权限申请
     *
     * @param perms 结果回调
     * @param grants
     */
    void permissionRequestResult(String[] perms, int[] grants);

    /**
     * 配置音量。
     *
     * @param speaker 是否打开扬声器
     */
    void setSpeakerEnabled(boolean speaker);

}
