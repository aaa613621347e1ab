/*
 * Holds the classroom's static session state and the helpers built on it: feature switches from
 * gray flags and stored settings, log-parameter filling, camera and face-render setup, drag-area
 * sizing, AR effect application, throttled face-unity error reporting, and audio resource loading
 * before playback. setLessonAndRoomId and the public static fields supply the values that
 * fillClassParams copies into event logs, and resetState clears most of them between lessons.
 * Audio playback goes through downloadResource, which resolves a local, cached or downloaded path
 * before the RTC engine gets it. All state is static, so every caller in the process shares each
 * value.
 */
package com.rendavel.classroom.base.helper;

import android.content.Context;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.cydevex.gray.FunctionGray;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.classroom.base.bridge.WebBridgeRegister;
import com.rendavel.classroom.base.model.DragAreaInfo;
import com.rendavel.classroom.faceunity.manager.ARStickerManager;
import com.rendavel.face.component.FaceRenderProvider;
import com.rendavel.face.entity.Effect;
import com.rendavel.face.interfaces.IEffectSelectListener;
import com.rendavel.face.interfaces.IFaceRender;
import com.rendavel.face.interfaces.ISystemErrorListener;
import com.rendavel.face.interfaces.ITrackingStatusChangedListener;
import com.rendavel.rtc.callback.RtcCallback;
import com.rendavel.rtc.rtc.RTCEngine;
import com.rendavel.rtc.rtc.RTCEngineFactory;
import com.rendavel.video.capture.CameraVern;
import com.rendavel.video.capture.interfaces.CameraEngine;
import com.rendavel.videosource.capture.CameraUtils;
import com.rendavel.web.resource.ResourceManager;
import com.obvalia.account.image.InnerPhoto;
import com.obvalia.log.Param;
import com.obvalia.log.TKLog;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.storage.AppKeyValueStore;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewClassRoomHelper {

    /**
     * Script version and release tags. fillClassParams adds each one only when it is non-empty,
     * and resetState sets both to null.
     */
    public static String scriptVersion, release;
    /**
     * Class type, where -1 means unset. fillClassParams adds it only when it is greater than -1,
     * so a value of 0 is still reported.
     */
    public static int classType = -1;
    public static long userId;
    /**
     * Attached under the key webInfo by fillWebInfo when non-null, and cleared by resetState.
     */
    public static Param webInfo;
    /**
     * Always copied into class params, so every Param built by fillClassParams carries true or
     * false.
     */
    public static boolean background;
    public static long sessionId;

    /**
     * Added to class params only when positive. resetState sets it back to 0.
     */
    public static long kid;

    /** The preview (lesson preparation) id of the room open now, 0 outside a preview. */
    public static long previewId;

    /**
     * Each is added to class params only when positive. Unlike kid, resetState leaves them
     * unchanged.
     */
    public static long cid, rewId, taskId;

    /**
     * Private, so lessonId and roomId change only together through setLessonAndRoomId.
     * fillClassParams reports each one under lessonid or roomid when non-zero.
     */
    private static long lessonId;
    private static long roomId;

    /**
     * The last face-unity error code and the number of repeats of it since it was last sent. Both
     * drive the throttling in reportFaceUnityError and start at 0.
     */
    private static int lastFaceUnityCode;
    private static int errorCount;


    /**
     * Reads the gray flag for extra audio capture, defaulting to false.
     */
    public static boolean isExtraAudioCaptureEnabled() {
        return FunctionGray.isEnabled("rtc_extral_audio_capture_enabled", false);
    }

    /**
     * The same flag decides whether createFaceUnityCameraEngine returns null, and it sets one
     * face-render argument for the front camera.
     */
    public static boolean isFaceUnityCameraEnabled() {
        return FunctionGray.isEnabled("faceunity_camera_engine_enabled", false);
    }

    /**
     * Decides the result from the device model and the stored use_new_camera_system value. Model
     * TB138FC always gets false. A stored 1 forces false, a stored 2 forces true, and any other
     * non-zero value gives false. With 0, the result is true only when neither the type-2 nor the
     * type-3 SDK engine flag is on, and a true result logs a cameraEngine event with class params.
     */
    public static boolean isNewCameraEngineEnabled(int userId, String userType) {
        if (Build.MODEL.equals("TB138FC")) {
            return false;
        }

        int cameraType = AppKeyValueStore.getInt("use_new_camera_system", 0);
        if (cameraType == 0) {
            boolean result;
            // Example: stored value 0 with the type-2 flag on for this user type gives false, and
            // nothing is logged.
            if (isSdkEngineEnabled(2, userType) || isSdkEngineEnabled(3, userType)) {
                result = false;
            } else {
                result = true;
            }

            if (result) {
                TKLog.logEvent("cameraEngine", NewClassRoomHelper.fillClassParams(null));
            }

            return result;
        } else if (1 == cameraType) {
            return false;
        } else if (2 == cameraType) {
            return true;
        }

        return false;
    }

    /**
     * Model TB371FC returns true regardless of flags. Otherwise either the global gray key for the
     * type or the same key prefixed with userType and an underscore enables it. For example, type
     * 3 with userType teacher checks zego_use_sdk_engine and then teacher_zego_use_sdk_engine.
     */
    private static boolean isSdkEngineEnabled(int logType, String userType) {
        // TB371FC 强制使用SDK采集
        if (Build.MODEL.equals("TB371FC")) {
            return true;
        }

        // 2: agora, 3: zego, 4: tencent
        String agoraSdkEngineKey ="";
        if (2 == logType) {
            agoraSdkEngineKey = "agora_use_sdk_engine";
        } else if (3 == logType) {
            agoraSdkEngineKey = "zego_use_sdk_engine";
        } else if (4 == logType) {
            agoraSdkEngineKey = "tencent_use_sdk_engine";
        }

        return FunctionGray.isEnabled(agoraSdkEngineKey, false) || FunctionGray.isEnabled(userType + "_" + agoraSdkEngineKey, false);
    }

    /**
     * Forwards a non-negative index to the engine's setAudioProfile2 and returns 0. A null engine
     * or a negative index makes no call and returns -1.
     */
    public static int setCameraIndex(RTCEngine engine, int index) {
        if (engine != null && index >= 0) {
            engine.setAudioProfile2(index);
            return 0;
        }

        return -1;
    }

    /**
     * Returns the engine's getAudioState value, or -1 for a null engine.
     */
    public static int getEngineMode(RTCEngine engine) {
        return engine == null ? -1 : engine.getAudioState();
    }

    /**
     * Any non-zero stored use_new_video_system value forces true. Only 0 defers to the gray flag
     * of the same name.
     */
    public static boolean isNewVideoSystemEnabled() {
        int videoParam = AppKeyValueStore.getInt("use_new_video_system", 0);
        if (videoParam == 0) {
            return FunctionGray.isEnabled("use_new_video_system", false);
        } else {
            return true;
        }
    }

    /**
     * Adds webInfo to the given params, or to a new Param when null. A non-null argument is
     * modified in place and returned, so calls can be chained.
     */
    public static Param fillWebInfo(Param customParam) {
        Param params = customParam;
        if (params == null) {
            params = new Param();
        }

        if (webInfo != null) {
            params.put("webInfo", webInfo);
        }
        return params;
    }

    /**
     * Fills the given Param, or a new one, with the static class context so that log events share
     * the same fields. Optional fields appear only when set. vendor, vendorVersion and background
     * always appear. The caller's object is modified in place and returned.
     */
    public static Param fillClassParams(Param customParam) {
        Param params = customParam;
        if (params == null) {
            params = new Param();
        }

        if (classType > -1) {
            params.put("classType", classType);
        }

        if (0 != roomId) {
            params.put("roomid", roomId);
        }

        if (0 != lessonId) {
            params.put("lessonid", lessonId);
        }

        if (!TextUtils.isEmpty(scriptVersion)) {
            params.put("scriptVersion", String.valueOf(scriptVersion));
        }

        if (!TextUtils.isEmpty(release)) {
            params.put("release", release);
        }

        // vendor is the factory's current engine type. Its version is looked up through the engine
        // of that type.
        int engineType = RTCEngineFactory.getInstance().getEngineType();
        params.put("vendor", engineType);
        params.put("vendorVersion", getVendorVersion(engineType));


        if (kid > 0) {
            params.put("kid", kid);
        }

        if (rewId > 0) {
            params.put("rewId", rewId);
        }

        if (taskId > 0) {
            params.put("taskId", taskId);
        }
        if (cid > 0) {
            params.put("cid", cid);
        }

        params.put("background", background);

        return params;
    }

    /**
     * classId is stored as the room id, which fillClassParams reports as roomid.
     */
    public static void setLessonAndRoomId(long lessonId, long classId) {
        NewClassRoomHelper.lessonId = lessonId;
        NewClassRoomHelper.roomId = classId;
    }

    /**
     * Clears per-lesson state: the error throttling, lessonId, the script and release tags,
     * webInfo, kid, sessionId and background. It also sets classType back to -1. roomId, userId,
     * previewId, cid, rewId and taskId keep their values.
     */
    public static void resetState() {
        lastFaceUnityCode = 0;
        errorCount = 0;

        lessonId = 0;
        scriptVersion = null;
        release = null;
        webInfo = null;
        kid = 0;
        sessionId = 0;
        background = false;
        classType = -1;
    }

    /**
     * Parses a JSON array string into photos and skips entries that are not objects. Any parse
     * failure is printed, and the photos parsed before it are returned. The result is never null
     * and may be empty.
     */
    public static ArrayList<InnerPhoto> parsePhotoList(String photoStrings) {
        ArrayList<InnerPhoto> photoList = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(photoStrings);
            int len = array.length();
            for (int i = 0; i < len; ++i) {
                JSONObject json = array.optJSONObject(i);
                if (null != json) {
                    photoList.add(new InnerPhoto().parseJson(json));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return photoList;
    }

    /**
     * Returns the engine's getDuration value, or -1 when the engine is null.
     */
    public static long getRemoteUid(RTCEngine engine) {
        if (engine == null) {
            return -1;
        }
        return engine.getDuration();
    }

    /**
     * Returns the engine's getCurrentTime value, or -1 when the engine is null.
     */
    public static long getLocalUid(RTCEngine engine) {
        return engine == null ? -1 : engine.getCurrentTime();
    }

    /**
     * 安卓6.0及以上使用双模式，安卓6.0以下使用camera1，灰度开关可强制指定camera1或camera2
     */
    public static CameraVern getCameraVersion(long userId) {
        // The per-user gray keys are checked before the platform version. When both the camera1
        // and camera2 keys are on for the same user id, camera1 wins.
        if (FunctionGray.isEnabled(userId + "_only_use_camera1", false)) {
            return CameraVern.ONE;
        }

        if (FunctionGray.isEnabled(userId + "_only_use_camera2", false)) {
            return CameraVern.TWO;
        }

        if (AndroidPlatformUtil.isSdkAtLeast(Build.VERSION_CODES.M)) {
            return CameraVern.ALL;
        }

        return CameraVern.ONE;
    }

    /**
     * Builds a route JSON string. url fills both image_url and avatar, the share and description
     * fields are empty strings, and show_type is 1. Returns an empty string if building throws.
     */
    public static String buildRouteJson(String route, String middleTitle, String introduction, String url) {
        try {
            JSONObject json = new JSONObject();
            json.put("title", middleTitle);
            json.put("title_en", introduction);
            json.put("image_url", url);
            json.put("avatar", url);
            json.put("url", "");
            json.put("share_title", "");
            json.put("share_description", "");
            json.put("description", "");
            json.put("share_image", "");
            json.put("route", route);
            json.put("show_type", 1);
            return json.toString();
        } catch (Throwable e) {

        }

        return "";
    }

    public static long getLessonId() {
        return lessonId;
    }

    public static long getRoomId() {
        return roomId;
    }


    /**
     * Builds a face renderer through the routed provider, or returns null when no provider is
     * found. The gray key formed from u turns face-unity off for this renderer when it is on. The
     * error, tracking and effect listeners are attached before the renderer is returned.
     */
    public static IFaceRender createFaceRender(Context context,
                                        String u, boolean frontCamera,
                                        IEffectSelectListener arSelectListener,
                                        ITrackingStatusChangedListener trackListener,
                                        ISystemErrorListener errorListener, float width, float height) {
        boolean enableFaceunity = !FunctionGray.isEnabled(u + "_faceu_disabled", false);


        IFaceRender faceRender;
        FaceRenderProvider provider = getFaceRenderProvider();
        if (provider != null) {
            // The front camera passes the sensor orientation reported for the front-facing camera.
            // Its second argument is true only when the face-unity camera flag is off.
            if (frontCamera) {
                int oritation = CameraUtils.getCameraOrientation(context, Camera.CameraInfo.CAMERA_FACING_FRONT);
                faceRender = provider.getFaceRender(context, !isFaceUnityCameraEnabled(), false, enableFaceunity, oritation, width, height);
            } else {
                // The back camera always passes orientation 270 and true as the third argument.
                // Its second argument is true only on Android M and later.
                if (AndroidPlatformUtil.isSdkAtLeast(Build.VERSION_CODES.M)) {

                    faceRender = provider.getFaceRender(context, true, true, enableFaceunity, 270, width, height);
                } else {

                    faceRender = provider.getFaceRender(context, false, true, enableFaceunity, 270, width, height);
                }
            }

            faceRender.setOnSystemErrorListener(errorListener);
            faceRender.setOnTrackingStatusChangedListener(trackListener);
            faceRender.setOnSelectEffect(arSelectListener);
            return faceRender;
        } else {
            return null;
        }
    }

    /**
     * Looks the provider up by its route path. Callers treat a null result as no provider.
     */
    public static FaceRenderProvider getFaceRenderProvider() {
        return (FaceRenderProvider) ARouter.getInstance().build("/faceunity/render/provider").navigation();
    }

    /**
     * Returns null when the face-unity camera flag is off or no provider is available. Otherwise
     * the provider builds the engine for the requested camera facing.
     */
    public static CameraEngine createFaceUnityCameraEngine(Context context, boolean frontCamera) {
        if (!isFaceUnityCameraEnabled()) {
            return null;
        }

        FaceRenderProvider provider = getFaceRenderProvider();
        if (provider != null) {
            return provider.getFaceUnityCameraEngine(context, frontCamera);
        } else {
            return null;
        }
    }

    /**
     * A fixed 25dp top margin plus viewPercent of the capped drag width. Example: an 800 by 300
     * area is capped to width 400, so viewPercent 0.5 adds 200 pixels to the margin.
     */
    public static int calcDragOffset(Context context, DragAreaInfo areaInfo, float viewPercent) {
        int top = getDragMarginPx(context);
        int dragHeight = calcDragWidth(areaInfo, viewPercent);
        return top + dragHeight;
    }

    /**
     * Scales the capped width by viewPercent and truncates toward zero. For example, 0.5 of 333
     * gives 166.
     */
    public static int calcDragWidth(DragAreaInfo areaInfo, float viewPercent) {
        int dragWidth = getDragAreaWidth(areaInfo);
        return (int) (viewPercent * dragWidth);
    }

    private static int getDragMarginPx(Context context) {
        // 拖动区域的上方像素值
        return AndroidPlatformUtil.dpToPx(25.0F, context);
    }

    /**
     * Caps the width at four thirds of the height, using integer division. Example: 800 by 300
     * gives 2400 > 1200, so the width becomes 1200 / 3 = 400. Example: 300 by 400 gives 900 <=
     * 1600, so 300 is kept.
     */
    private static int getDragAreaWidth(DragAreaInfo areaInfo) {
        int width = areaInfo.width;
        int height = areaInfo.height;
        if (width * 3 > height * 4) {
            // 按照 3 ：4的比例
            width = (height * 4) / 3;
        }

        return width;
    }

    /**
     * Falls back to unknown when the factory has no engine for the vendor type.
     */
    private static String getVendorVersion(int vendor) {
        String version = "unknown";
        RTCEngine engine = RTCEngineFactory.getInstance().getEngine(vendor);
        if (engine != null) {
            version = engine.getVersion();
        }

        return version;
    }


    /**
     * Does nothing for a null renderer. A null effect, or one without a bundle name, is replaced
     * by the empty effect. A ready bundle is applied at once. Otherwise the bundle is downloaded
     * first and applied only if the download succeeds.
     */
    public static void applyEffect(IFaceRender faceRender, Effect selectedEffect) {
        if (faceRender == null) {
            return;
        }

        if (selectedEffect == null || TextUtils.isEmpty(selectedEffect.getBundleName())) {
            faceRender.onReceivedEffect(Effect.emptyEffect());
            return;
        }

        if (ARStickerManager.getInstance().isBundleReady(selectedEffect)) {
            faceRender.onReceivedEffect(selectedEffect);
        } else {
            // 下载特效bundle
            final long startTime = System.currentTimeMillis();
            ARStickerManager.getInstance().downloadBundle(selectedEffect, new ARStickerManager.OnDownloadBundleListenerWrapper() {
                @Override
                public void onDownloadSuccess() {
                    faceRender.onReceivedEffect(selectedEffect);
                    // The size of the bundle file, found from the bundle directory joined with the
                    // bundle name, is logged as responseSize.
                    File file = new File(ARStickerManager.getInstance().getBundleDir() + selectedEffect.getBundleName());

                    Param params = new Param();
                    params.put("elapsed", System.currentTimeMillis() - startTime);
                    params.put("status", 200);
                    params.put("url", selectedEffect.getUrl());
                    params.put("responseSize", file.length());
                    TKLog.logEventCode(9005, NewClassRoomHelper.fillClassParams(params));
                }

                @Override
                public void onDownloadFail(int errorCode, String cause) {
                    Param params = new Param();
                    params.put("elapsed", System.currentTimeMillis() - startTime);
                    params.put("status", errorCode);
                    params.put("error", errorCode);
                    params.put("url", selectedEffect.getUrl());
                    TKLog.logEventCode(9005, NewClassRoomHelper.fillClassParams(params));
                }
            });

        }
    }

    /**
     * A code that differs from the last one is sent at once and restarts the count. A repeated
     * code is sent again only on every 100th repeat. Example: code 5 arriving 201 times in a row
     * is sent on the 1st, 101st and 201st calls. lastFaceUnityCode starts at 0 and resetState
     * returns it to 0, so a first code of 0 counts as a repeat.
     */
    public static void reportFaceUnityError(int errorCode, String errorMsg, WebBridgeRegister webBridgeRegister) {
        if (lastFaceUnityCode != errorCode) {
            lastFaceUnityCode = errorCode;
            errorCount = 0;
            sendFaceUnityError(errorCode, errorMsg, webBridgeRegister);
        } else {
            errorCount++;
            if (errorCount >= 100) {
                errorCount = 0;
                sendFaceUnityError(errorCode, errorMsg, webBridgeRegister);
            }
        }
    }

    /**
     * Nests the code and message under the key ar and sends them to the web page only when a
     * bridge is given. It always writes a faceUnity log message.
     */
    private static void sendFaceUnityError(int errorCode, String errorMsg, WebBridgeRegister webBridgeRegister) {
        Param params = new Param();
        params.put("errorCode", errorCode);
        params.put("errorMsg", errorMsg);
        Param ar = new Param();
        ar.put("ar", params);
        if (webBridgeRegister != null) {
            webBridgeRegister.sendEventToWeb(ar);
        }
        TKLog.logMessage("faceUnity", "faceUnity error, " +
                "errorCode: " + errorCode + ", " +
                "errorMsg: " + errorMsg);
    }


    /**
     * Plays with type 0 and with both checkSession and textChannel false.
     */
    public static void playAudioResourceDefault(RTCEngine engine, String filePath, RtcCallback callback, WebBridgeRegister webBridgeRegister) {
        playAudioResource(0, engine, filePath, false, false, callback, webBridgeRegister);
    }

    /**
     * Resolves filePath through downloadResource, then starts the engine session with the resolved
     * path and the same type, flags and callback. A null engine fails the callback at once with
     * code -1 and never touches the resource.
     */
    public static void playAudioResource(final int type,
                                         final RTCEngine engine,
                                         String filePath,
                                         final boolean checkSession,
                                         final boolean textChannel,
                                         final RtcCallback callback,
                                         final WebBridgeRegister webBridgeRegister) {
        if (engine == null) {
            if (callback != null) {
                callback.onFailure("classroom", "rtcEngine is null", -1);
            }
            return;
        }

        downloadResource(filePath, type, webBridgeRegister, new AudioResourceCallback() {
            @Override
            public void onResourceReady(String newPath) {
                engine.startSessionWithPreview(type, newPath, checkSession, textChannel, callback);
            }

            @Override
            public void onResourceError(int code, String message) {
                // On a resolve failure the callback gets the error with domain rtc. The bridge's
                // overall and per-type load states are both set to 3.
                if (null != callback) {
                    callback.onFailure("rtc", message, code);
                }

                if (null != webBridgeRegister) {
                    webBridgeRegister.setAudioLoadState(3);
                    webBridgeRegister.setAudioLoadStateForType(type, 3);
                }
            }
        });
    }

    /**
     * Reports through resourceCallback, which must be non-null and may be called before this
     * method returns. The checks run in order: an empty url fails with -1; a path under /assets,
     * or one not starting with http, passes through unchanged; a missing ResourceManager fails
     * with -1; a cached local file is returned as a file uri; otherwise a download starts. Only
     * that last case returns the download callback, and every other case returns null.
     */
    public static ResourceManager.OnDownloadResourceCallback downloadResource(String url, int type, WebBridgeRegister webBridgeRegister, AudioResourceCallback resourceCallback) {
        if (TextUtils.isEmpty(url)) {
            resourceCallback.onResourceError(-1, "url invalid");
            return null;
        }

        if (url.startsWith("/assets") || !url.startsWith("http")) {
            resourceCallback.onResourceReady(url);
            return null;
        }

        if (ResourceManager.getInstance() == null) {
            resourceCallback.onResourceError(-1, "resource manager invalid");
            return null;
        }

        File file = ResourceManager.getInstance().getLocalFile(url);
        if (file.exists()) {
            resourceCallback.onResourceReady(Uri.fromFile(file).toString());
            return null;
        }

        // Load state 1 is set only when a real download is about to start.
        if (webBridgeRegister != null) {
            webBridgeRegister.setAudioLoadState(1);
            webBridgeRegister.setAudioLoadStateForType(type, 1);
        }

        ResourceManager.OnDownloadResourceCallback callback = new ResourceManager.OnDownloadResourceCallback() {
            @Override
            public void onFail(String url, int errorCode, String errorMsg) {
                resourceCallback.onResourceError(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(boolean isImageType, String url, String filePath) {
                // On success the downloaded file path is passed as given, not as a file uri like
                // the cached case.
                resourceCallback.onResourceReady(filePath);
            }
        };


        ResourceManager.getInstance().download(url, callback);
        return callback;
    }

    /**
     * Passes arg to the engine's setLogLevel and returns its result, or -1 for a null engine.
     */
    public static int getStreamState(RTCEngine engine, int arg) {
        return engine == null ? -1 : engine.setLogLevel(arg);
    }

    /**
     * Returns the engine's getRemoteCount value, or -1 for a null engine.
     */
    public static int getEngineState(RTCEngine engine) {
        return engine == null ? -1 : engine.getRemoteCount();
    }

    /**
     * Returns the engine's getNetworkState value, or -1 for a null engine.
     */
    public static int getNetworkState(RTCEngine engine) {
        return engine == null ? -1 : engine.getNetworkState();
    }

    /**
     * Calls the engine's setRole with the effect id and callback. With a null engine nothing runs
     * and the callback is never called.
     */
    public static void playEffectOnEngine(int effectId, RTCEngine engine, RtcCallback callback) {
        if (null != engine) {
            engine.setRole(effectId, callback);
        }
    }

    /**
     * Receives from downloadResource either a ready path or an error code with a message.
     */
    public interface AudioResourceCallback {
        void onResourceReady(String filePath);

        void onResourceError(int code, String message);
    }
}
