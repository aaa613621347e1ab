/*
 * Holds the settings an RTC engine is initialised with, created only through the nested Builder.
 * build() chooses engine-specific sub-options from engineType: 2 produces AgoraEngineOptions, and
 * any other value produces ZegoEngineOptions. Exactly one of the two is non-null, so getters for
 * the other engine's settings return fixed defaults. The common fields, such as user, room,
 * callbacks and camera size, are copied in regardless of engine type. destroy() drops the object's
 * references and resets most fields, after which the engine-specific getters also fall back to
 * their defaults.
 */
package com.rendavel.rtc.rtc.model;

import android.app.Activity;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.rendavel.rtc.rtc.ISoundCaptureCallback;
import com.rendavel.rtc.rtc.OnDataCollectedCallback;
import com.rendavel.rtc.utils.CameraLog;
import com.rendavel.video.capture.CameraSize;

/**
 * 初始化RTC引擎的各种config
 */

public class RtcEngineOptions {

    /**
     * Host activity given to the Builder. destroy() sets it to null, so getActivity() returns null
     * afterwards.
     */
    private Activity activity;
    private long userId;
    private long roomId = 0l;
    private String userName;
    private String vendorKey;
    /**
     * Source for getCaptureWidth and getCaptureHeight, which report 0 when it is null.
     */
    private CameraSize cameraSize;

    private boolean useRendaVelCameraEngine;

    /** 音视频引擎配置相关 **/
    private ZegoEngineOptions zegoEngineOptions;
    /**
     * Set only when built with engineType 2; otherwise it stays null and zegoEngineOptions carries
     * the engine settings.
     */
    private AgoraEngineOptions agoraEngineOptions;

    /**
     * 开启检查CPU是否支持音视频处理，默认不进行检查
     */
    private boolean checkRunnable;
    /**
     * 数据回调
     */
    private OnDataCollectedCallback dataCollectedCallback;
    /**
     * 收音回调
     */
    private ISoundCaptureCallback soundCaptureCallback;
    /**
     * 是否是点坜机控制端
     */
    private boolean isComputerMode;
    /**
     * 是否开启外部采集
     */
    private boolean enableExternalAudioCapture = false;

    /**
     * Collects every setting for both engine types through chained setters that return this. Only
     * the settings for the engine chosen by engineType reach the built object.
     */
    public static class Builder {
        private final Activity activity;
        /**
         * Only the value 2 is distinguished by build(); every other value selects the
         * ZegoEngineOptions branch.
         */
        private final int engineType;
        private long userId;
        private long roomId;
        private String userName;
        private String vendorKey;
        private CameraSize cameraSize;

        private boolean useRendaVelCameraEngine;
        /** 音视频引擎配置相关 **/
        // 即构音视频引擎编码码率
        private int bitrate;
        // 摄像头渲染view的方向
        private int orientation = 2;
        // 声网创建频道的模式
        @IntRange(from = 0, to = 1)
        private int channelProfile = 0;
        /**
         * The range annotations are lint checks only; any int stored here is passed to
         * AgoraEngineOptions unchanged.
         */
        @IntRange(from = 1, to = 2)
        private int role = 1;
        // 即构音视频引擎是否反转采集图像
        private boolean isCameraRotated;
        // 即构音视频引擎 系统辅助模式
        private boolean isSuperviseMode;
        //即构， 是否重置播放房间的Local view
        private boolean resetLocalSurface;
        //即构， 是否重置播放房间的Remote view
        private boolean resetRemoteSurface;
        /**
         * Used only when engineType is 2.
         */
        private boolean enableWebInteroperability;

        /**
         * 开启检查CPU是否支持音视频处理，默认不进行检查
         */
        private boolean checkRunnable;
        /**
         * 数据回调
         */
        private OnDataCollectedCallback dataCollectedCallback;
        /**
         * 收音回调
         */
        private ISoundCaptureCallback soundCaptureCallback;
        /**
         * 是否是点坜机控制端
         */
        private boolean isComputerMode;
        /**
         * 是否开启外部采集
         */
        private boolean enableExternalAudioCapture = false;

        /**
         * RTCEngine 的初始化参数
         * @param activity 初始化音视频引擎的宿主activity
         * @param engineType 使用的音视频引擎类型
         */
        public Builder(@NonNull Activity activity, int engineType){
            // Activity and engine type are fixed here and cannot change afterwards, so the branch
            // taken by build() is decided at construction.
            this.engineType = engineType;
            this.activity = activity;
        }

        /**
         * Each call creates a new, independent options object from the Builder's current values,
         * so one Builder can produce several.
         */
        public RtcEngineOptions build(){
            RtcEngineOptions rtcEngineOptions = null;
            // Settings for the other engine are dropped. For example, engineType 2 with
            // setBitrate(800) still gives getBitrate() == 0, because no ZegoEngineOptions is
            // created.
            if (engineType == 2){
                AgoraEngineOptions agoraEngineOptions = new AgoraEngineOptions(channelProfile,role,enableWebInteroperability);
                rtcEngineOptions = new RtcEngineOptions(agoraEngineOptions);
            } else {
                ZegoEngineOptions zegoEngineOptions = new ZegoEngineOptions(bitrate,orientation,isCameraRotated,isSuperviseMode,resetLocalSurface,resetRemoteSurface);
                rtcEngineOptions = new RtcEngineOptions(zegoEngineOptions);

            }
            // These shared fields are copied whichever engine branch was taken.
            rtcEngineOptions.userId = userId;
            rtcEngineOptions.roomId = roomId;
            rtcEngineOptions.userName = userName;
            rtcEngineOptions.vendorKey = vendorKey;
            rtcEngineOptions.checkRunnable = checkRunnable;
            rtcEngineOptions.dataCollectedCallback = dataCollectedCallback;
            rtcEngineOptions.soundCaptureCallback = soundCaptureCallback;
            rtcEngineOptions.activity = activity;
            rtcEngineOptions.useRendaVelCameraEngine = useRendaVelCameraEngine;
            rtcEngineOptions.isComputerMode = isComputerMode;
            rtcEngineOptions.cameraSize = cameraSize;
            rtcEngineOptions.enableExternalAudioCapture = enableExternalAudioCapture;
            return rtcEngineOptions;
        }

        public Builder resetLocalSurface(boolean resetLocalSurface){
            this.resetLocalSurface = resetLocalSurface;
            return this;
        }

        public Builder resetRemoteSurface(boolean resetRemoteSurface){
            this.resetRemoteSurface = resetRemoteSurface;
            return this;
        }

        public Builder setBitrate(int bitrate){
            this.bitrate = bitrate;
            return this;
        }

        public Builder setCameraRotated( boolean cameraRotated){
            isCameraRotated = cameraRotated;
            return this;
        }
        public Builder setCameraSize(CameraSize cameraSize){
            this.cameraSize = cameraSize;
            return this;
        }

        /**
         * Sets channel profile and role together. They only take effect when engineType is 2.
         */
        public Builder setChannelProfile( @IntRange(from = 0, to = 1) int channelProfile ,@IntRange(from = 1, to = 2) int role){
            this.channelProfile = channelProfile;
            this.role = role;
            return this;
        }

        public Builder setCheckRunnable(boolean checkRunnable){
            this.checkRunnable = checkRunnable;
            return this;
        }

        public Builder setComputerMode(boolean computerMode){
            isComputerMode = computerMode;
            return this;
        }

        public Builder setDataCollectedCallback( OnDataCollectedCallback dataCollectedCallback){
            this.dataCollectedCallback = dataCollectedCallback;
            return this;
        }

        public Builder setEnableExternalAudioCapture(boolean enableExternalAudioCapture) {
            this.enableExternalAudioCapture = enableExternalAudioCapture;
            return this;
        }

        /**
         * 即构音视频引擎方向配置
         * @param orientation 构音视频引擎方向配置
         */
        public Builder setOrientation(int orientation){
            // Default is 2, matching the fallback of getOrientation(). Ignored when engineType is
            // 2.
            this.orientation = orientation;
            return this;
        }

        public Builder setRoomId(long roomId){
            this.roomId = roomId;
            return this;
        }

        public Builder setSoundCaptureCallback(ISoundCaptureCallback callback){
            this.soundCaptureCallback = callback;
            return this;
        }

        public Builder setSuperviseMode(boolean superviseMode){
            isSuperviseMode = superviseMode;
            return this;
        }

        public Builder setUseRendaVelCameraEngine(boolean useRendaVelCameraEngine){
            this.useRendaVelCameraEngine = useRendaVelCameraEngine;
            return this;
        }

        public Builder setUserId(long userId){
            this.userId = userId;
            return this;
        }

        public Builder setUserName(String userName){
            this.userName = userName;
            return this;
        }

        public Builder setVendorKey(String vendorKey){
            this.vendorKey = vendorKey;
            return this;
        }

        /**
         * 声网提供的网页端互操作选项，默认不开启
         * @param webInteroperability 是否开启网页端互操作
         */
        public Builder setWebInteroperability(boolean webInteroperability){
            // Ignored unless engineType is 2.
            enableWebInteroperability = webInteroperability;
            return this;
        }

    }

    /**
     * Private, so an instance exists only through Builder.build(), which passes exactly one
     * non-null engine option object.
     */
    private RtcEngineOptions(ZegoEngineOptions zegoEngineOptions) {
        this.zegoEngineOptions = zegoEngineOptions;
    }

    private RtcEngineOptions(AgoraEngineOptions agoraEngineOptions) {
        this.agoraEngineOptions = agoraEngineOptions;
    }

    /**
     * Clears references to the activity, callbacks and engine options and zeroes the ids. The
     * engine-specific getters then return their defaults: orientation 2, bitrate 0, channel
     * profile 0, role 1, and false for the flags.
     */
    public void destroy(){
        agoraEngineOptions = null;
        zegoEngineOptions =  null;
        dataCollectedCallback = null;
        soundCaptureCallback = null;
        userId = 0l;
        roomId = 0l;
        userName = null;
        vendorKey = null;
        checkRunnable = false;
        useRendaVelCameraEngine = false;
        enableExternalAudioCapture = false;
        activity = null;
        CameraLog.d("rtcEngineOptions all resource released");
    }


    /** 即构音视频引擎相关 **/
    public boolean isCameraRotated(){
        // False whenever the object was built for engineType 2 or after destroy().
        return zegoEngineOptions != null && zegoEngineOptions.isCameraRotated();
    }

    public int getOrientation(){
        if (zegoEngineOptions != null){
            return zegoEngineOptions.getOrientation();
        }
        // Same value as the Builder's default orientation, so the result is 2 whether the default
        // was kept or no ZegoEngineOptions exists.
        return 2;
    }

    public int getBitrate(){
        if (zegoEngineOptions != null){
            return zegoEngineOptions.getBitrate();
        }
        // 0 also means "no ZegoEngineOptions", so a bitrate explicitly set to 0 cannot be told
        // apart from one that was never set.
        return 0;
    }

    public boolean isSuperviseMode(){
        return zegoEngineOptions != null && zegoEngineOptions.isSuperviseMode();
    }

    public boolean isResetLocalSurface(){
        return zegoEngineOptions != null && zegoEngineOptions.getResetLocalSurface();
    }

    public boolean isResetRemoteSurface(){
        return zegoEngineOptions != null && zegoEngineOptions.getResetRemoteSurface();
    }

    /** 即构音视频引擎相关end **/
    /*********************************************************/
    /** 声网音视频引擎相关 **/
    /**
     * 声网的通信模式
     */
    public int getChannelProfile(){
        if (agoraEngineOptions != null)return agoraEngineOptions.getChannelProfile();
        // Falls back to 0 and, in getRole, to 1, the same values as the Builder defaults.
        return 0;
    }

    /**
     * 声网的用户模式
     */
    public int getRole(){
        if (agoraEngineOptions != null) return agoraEngineOptions.getRole();
        return 1;
    }

    /**
     * 声网提供的网页端互操作选项，默认不开启
     */
    public boolean isEnableWebInteroperability(){
        return agoraEngineOptions != null && agoraEngineOptions.getEnableWebInteroperability();
    }
    /** 声网音视频引擎相关end **/

    public Activity getActivity() {
        return activity;
    }

    public int getCaptureHeight(){
        // 0 when no camera size was given. The width getter behaves the same way.
        return cameraSize != null ? cameraSize.getHeight() : 0;
    }

    public int getCaptureWidth(){
        return cameraSize != null ? cameraSize.getWidth() : 0;
    }

    public OnDataCollectedCallback getDataCollectedCallback() {
        return dataCollectedCallback;
    }

    public long getRoomId() {
        return roomId;
    }

    public ISoundCaptureCallback getSoundCaptureCallback() {
        return soundCaptureCallback;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getVendorKey() {
        return vendorKey;
    }

    public boolean isCheckRunnable() {
        return checkRunnable;
    }

    public boolean isComputerMode() {
        return isComputerMode;
    }

    public boolean isExternalAudioCaptureEnabled() {
        return enableExternalAudioCapture;
    }

    public boolean useRendaVelCameraEngine(){
        return useRendaVelCameraEngine;
    }

}
