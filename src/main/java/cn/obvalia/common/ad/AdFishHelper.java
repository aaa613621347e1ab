/*
 * Gathers device facts once, in a lazily built singleton, and hands them out through getters. The
 * facts are screen size and dpi, MAC address, network or carrier type, Android version, user
 * agent, device type, model, brand, device ID and IMSI. The private constructor reads them all
 * from the application context and Build, and they are never refreshed afterwards. Most string
 * getters pass their values through nullToEmpty, so callers get an empty string instead of null.
 */
package cn.obvalia.common.ad;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.obvalia.baselogic.utils.permission.PermissionUtil;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.ContextUtil;
import com.obvalia.utils.device.DeviceInfoUtil;
import com.obvalia.utils.permission.PermissionHelper;

public class AdFishHelper {

    public interface OnAdInfoCallback {
    }

    public interface OnAdInfoMapCallback {
    }

    /**
     * 设备ID
     */
    private final String deviceId;
    /**
     * 安卓系统版本
     */
    private final String androidVersion;
    /**
     * 设备型号
     */
    private final String deviceModel;
    /**
     * 设备品牌
     */
    private final String deviceBrand;
    /**
     * 设备类型
     */
    private final String deviceType;
    /**
     * ua
     */
    private final String userAgent;
    /**
     * 屏幕宽
     */
    private final int screenWidth;
    /**
     * 屏幕高
     */
    private final int screenHeight;
    /**
     * dpi
     */
    private final int dpi;
    /**
     * density
     */
    private final float density;
    /**
     * 设置字体比率
     */
    private final float fontScale;
    /**
     * Mac地址
     */
    private final String macAddress;
    /**
     * 网络类型
     */
    private final String netType;
    /**
     * 渠道Id
     */
    private String channel;
    /**
     * imsi
     */
    private final String imsi;

    /**
     * volatile makes the fully built instance visible to other threads once it is assigned. The
     * unlocked first check in getInstance relies on this.
     */
    private volatile static AdFishHelper instance;

    private String advertisingId;

    /**
     * ContextUtil must return a usable context on the first call, because every device fact is
     * read here. density and fontScale are fixed at 1.0.
     */
    private AdFishHelper() {
        density = 1.0F;
        fontScale = 1.0F;
        Context context = ContextUtil.getContext();
        screenWidth = AndroidPlatformUtil.getScreenWidth(context);
        screenHeight = AndroidPlatformUtil.getScreenHeight(context);
        dpi = AndroidPlatformUtil.getDpi(context);
        macAddress = DeviceInfoUtil.getMacAddress(context);
        // When PermissionHelper reports its permissions as granted, netType comes from
        // getOperatorName, which may return a carrier name or a network-type fallback. Otherwise
        // netType is DeviceInfoUtil's mobile network type.
        if (PermissionHelper.getInstance().hasPermissions(context)) {
            netType = getOperatorName();
        } else {
            netType = DeviceInfoUtil.netTypeMobile(context);
        }
        androidVersion = AndroidPlatformUtil.getAndroidVersion(context);
        userAgent = System.getProperty("http.agent");
        deviceType = AndroidPlatformUtil.getDeviceType(context);
        deviceModel = Build.MODEL;
        deviceId = DeviceInfoUtil.getPhoneDeviceID(context);
        deviceBrand = Build.BRAND;
        imsi = DeviceInfoUtil.getIMSI(context);
    }

    private String nullToEmpty(String raw) {
        return null == raw ? "" : raw;
    }

    /**
     * The first check skips the lock once the instance is built. The second check stops two
     * threads that both saw null from each building an instance.
     */
    public static AdFishHelper getInstance() {
        if (null == instance) {
            synchronized (AdFishHelper.class) {
                if (null == instance) {
                    instance = new AdFishHelper();
                }
            }
        }

        return instance;
    }

    /**
     * The permission checked depends on the SDK level: ACCESS_NETWORK_STATE on Q and above,
     * READ_PHONE_STATE below. Without that permission the result is DeviceInfoUtil's mobile
     * network type instead of a carrier name.
     */
    private String getOperatorName() {
        Context context = ContextUtil.getContext();
        if (AndroidPlatformUtil.isSdkAtLeast(Build.VERSION_CODES.Q)) {
            if (!PermissionUtil.INSTANCE.checkPermission(context,
                    Manifest.permission.ACCESS_NETWORK_STATE)) {
                return DeviceInfoUtil.netTypeMobile(context);
            }
        } else {
            if (!PermissionUtil.INSTANCE.checkPermission(context,
                    Manifest.permission.READ_PHONE_STATE)) {
                return DeviceInfoUtil.netTypeMobile(context);
            }
        }

        // The imsi field is still unset when the constructor calls this method, so the value is
        // read afresh.
        String imsi = DeviceInfoUtil.getIMSI(context);
        if (null != imsi && !imsi.isEmpty()) {
            // Each group of IMSI prefixes maps to one of three fixed carrier-name strings. A null,
            // empty or unmatched IMSI falls through to "unknown".
            if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46004")
                    || imsi.startsWith("46007") || imsi.startsWith("46008")) {
                return "中国移动";

            } else if (imsi.startsWith("46001") || imsi.startsWith("46006")
                    || imsi.startsWith("46009")) {
                return "中国联通";

            } else if (imsi.startsWith("46003") || imsi.startsWith("46005")
                    || imsi.startsWith("46011")) {
                return "中国电信";
            }
        }
        return "unknown";
    }


    public String getAndroidVersion() {
        return nullToEmpty(androidVersion);
    }

    public String getNetType() {
        return nullToEmpty(netType);
    }

    public String getChannel() {
        return nullToEmpty(channel);
    }

    public String getDeviceType() {
        return nullToEmpty(deviceType);
    }

    public String getDeviceModel() {
        return nullToEmpty(deviceModel);
    }

    public String getDeviceBrand() {
        return nullToEmpty(deviceBrand);
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public String getDeviceId() {
        return nullToEmpty(deviceId);
    }

    /**
     * Returns the stored IMSI without nullToEmpty, so a null IMSI reaches callers as null.
     */
    public String getImsi() {
        return imsi;
    }

    public float getDensity() {
        return density;
    }

    public float getFontScale() {
        return fontScale;
    }

    public String getMacAddress() {
        return nullToEmpty(macAddress);
    }

    public String getAdvertisingId() {
        return nullToEmpty(advertisingId);
    }

    public int getDpi() {
        return dpi;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public String getUserAgent() {
        return nullToEmpty(userAgent);
    }
}
