/*
 * Registers bridge handlers under the device namespace. They let page script check or request
 * audio and camera permission, read network state and stream volumes, and open this app's system
 * details page. Each handler answers through returnParam, either at once or, for a permission
 * prompt, later from the permission callback. The Context is taken once at registration and used
 * by the handlers that need no activity, while the permission handlers look up the attached
 * activity on each call.
 */
package com.obvalia.web;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;

import com.obvalia.log.Param;
import com.obvalia.network.NetworkMonitor;
import com.obvalia.utils.permission.PermissionHelper;
import com.obvalia.web.component.WebActivityOwner;

class PermissionRegister {

    public static void registerPermissionHandler(RendaVelWebView webView) {
        // A null view registers nothing.
        if (webView == null) {
            return;
        }
        final Context context = webView.getContext();
        webView.getWebBridge().registerHandler("device", "checkAudio", (data, returnParam) -> {
            // Looked up on each call because the view may be detached. With no activity, the call
            // fails with the same device error used for a denial.
            Activity activity = WebActivityOwner.fromAttached(webView);
            if (activity == null) {
                returnParam.onFailure(new com.rendavel.web.bridge.Error("device", "获取权限失败",
                        5));
                return false;
            }

            // prompt chooses between asking the user and failing at once when the permission is
            // missing.
            final boolean prompt = data.getBoolean("prompt");

            // If the permission is already granted, success is answered without a prompt.
            // Otherwise, with prompt true, the answer waits for the request's grant callback and
            // so arrives after this handler has returned.
            if (PermissionHelper.getInstance().hasAudioPermission(activity)) {
                returnParam.onSuccess(null);
                return false;
            } else if (prompt) {
                PermissionHelper.getInstance().requestAudioPermission(activity, grant -> {
                    if (grant) {
                        returnParam.onSuccess(null);
                    } else {
                        returnParam
                                .onFailure(new com.rendavel.web.bridge.Error("device", "获取权限失败",
                                        5));
                    }
                });
            } else {
                returnParam
                        .onFailure(new com.rendavel.web.bridge.Error("device", "获取权限失败",
                                5));
            }

            return false;

        });

        webView.getWebBridge().registerHandler("device", "checkCamera", (data, returnParam) -> {
            // Same flow as checkAudio, using the camera permission instead.
            Activity activity = WebActivityOwner.fromAttached(webView);
            if (activity == null) {
                returnParam.onFailure(new com.rendavel.web.bridge.Error("device", "获取权限失败",
                        5));
                return false;
            }

            final boolean prompt = data.getBoolean("prompt");

            if (PermissionHelper.getInstance().hasCameraPermission(activity)) {
                returnParam.onSuccess(null);
                return false;
            } else if (prompt) {
                PermissionHelper.getInstance().requestCameraPermission(activity, (grant) -> {
                    if (grant) {
                        returnParam.onSuccess(null);
                    } else {
                        returnParam
                                .onFailure(new com.rendavel.web.bridge.Error("device", "获取权限失败",
                                        5));
                    }
                });
            } else {
                returnParam
                        .onFailure(new com.rendavel.web.bridge.Error("device", "获取权限失败",
                                5));
            }

            return false;

        });

        webView.getWebBridge().registerHandler("device", "checkNetwork", (data, returnParam) -> {
            Param result = new Param();
            // && binds tighter than ?:, so status is 1 only when both the permission check and
            // NetworkMonitor agree. For example, permission held but no network gives 0.
            result.put("status", hasInternetPermission(context)
                    && NetworkMonitor.isNetworkAvailable() ? 1 : 0);
            returnParam.onSuccess(result);

            return true;

        });

        webView.getWebBridge().registerHandler("device", "checkVolume", (data, returnParam) -> {
            Param result = new Param();
            // Both values come from getStreamVolume, so each falls back to 0 when the audio
            // service can't be read.
            result.put("volume", getVolume(context));
            result.put("voiceCallVolume", getVoiceCallVolume(context));
            returnParam.onSuccess(result);
            return true;

        });

        webView.getWebBridge().registerHandler("device", "openAppSetting", (data, returnParam) -> {
            openDetailSettingActivity(context);
            returnParam.onSuccess(null);
            return true;

        });
    }


    /**
     * 获取当前设备的音量
     */
    private static float getVolume(Context context) {
        return getStreamVolume(context, AudioManager.STREAM_MUSIC);
    }

    /**
     * 获取当前语音电话的音量
     */
    private static float getVoiceCallVolume(Context context) {
        return getStreamVolume(context, AudioManager.STREAM_VOICE_CALL);
    }

    /**
     * 获取当前指定 stream 的实时音量
     */
    private static float getStreamVolume(Context context, int streamType) {
        // Returns 0 for a null context, a missing AudioManager, or any RuntimeException from it.
        // Otherwise it returns what AudioVolumeRatio.calculate gives for the current level against
        // the stream's maximum.
        if (context == null) {
            return 0f;
        }

        try {
            Object audioService = context.getSystemService(Context.AUDIO_SERVICE);
            if (!(audioService instanceof AudioManager)) {
                return 0f;
            }

            AudioManager audioManager = (AudioManager) audioService;
            int maxVolume = audioManager.getStreamMaxVolume(streamType);
            int currentVolume = audioManager.getStreamVolume(streamType);
            return AudioVolumeRatio.calculate(currentVolume, maxVolume);
        } catch (RuntimeException ignored) {
            return 0f;
        }
    }

    private static boolean hasInternetPermission(Context context) {
        // With no context the permission is assumed to be held, so checkNetwork then depends only
        // on NetworkMonitor.
        if (context != null) {
            return context.checkCallingOrSelfPermission(Manifest.permission.INTERNET)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    private static void openDetailSettingActivity(Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets startActivity work from the registration context, which need not be an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // Builds package:<this app's package name>, which points the settings screen at this app.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }
}
