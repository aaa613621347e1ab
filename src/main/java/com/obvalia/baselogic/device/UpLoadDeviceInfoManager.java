package com.obvalia.baselogic.device;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.obvalia.baselogic.utils.PrivacyHelper;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.utils.AppInstanceHelper;
import com.obvalia.utils.device.DeviceInfoUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone's description (model, system, screen, network, app version) that the app reports to
 * its server and hands to web pages. Nothing is read or sent while the privacy policy is still
 * waiting for the user's consent.
 */
public class UpLoadDeviceInfoManager {
    private static final String UPLOAD_PATH = "/base/device/info/upload";
    private static volatile UpLoadDeviceInfoManager instance;

    private final Context context;

    private UpLoadDeviceInfoManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UpLoadDeviceInfoManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UpLoadDeviceInfoManager.class) {
                if (instance == null) {
                    instance = new UpLoadDeviceInfoManager(context);
                }
            }
        }
        return instance;
    }

    public static boolean canCollectDeviceInfo() {
        return !PrivacyHelper.shouldShowPrivacyPolicy();
    }

    public static JSONObject getDeviceInfo(Context context) {
        return getInstance(context).getDeviceInfo();
    }

    /** An empty object when device info may not be collected yet. */
    public JSONObject getDeviceInfo() {
        JSONObject info = new JSONObject();
        if (!canCollectDeviceInfo()) {
            return info;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        try {
            info.put("model", Build.MODEL);
            info.put("brand", Build.BRAND);
            info.put("os", "android");
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("sdk_int", Build.VERSION.SDK_INT);
            info.put("screen_width", metrics.widthPixels);
            info.put("screen_height", metrics.heightPixels);
            info.put("density", metrics.density);
            info.put("net_type", DeviceInfoUtil.netTypeMobile(context));
            info.put("app_version", AppInstanceHelper.getInstance().getVersionName());
            info.put("channel", AppInstanceHelper.getInstance().getChannel());
        } catch (JSONException ignored) {
        }
        return info;
    }

    /** Sends the device info; does nothing while it may not be collected. */
    public void upload() {
        if (!canCollectDeviceInfo()) {
            return;
        }
        new HttpTaskBuilder(UPLOAD_PATH).addParam("device", getDeviceInfo()).execute();
    }
}
