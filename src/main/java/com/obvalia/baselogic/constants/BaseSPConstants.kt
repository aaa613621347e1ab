/*
 * Wraps AppKeyValueStore with named accessors for app-wide values: the foreground and
 * eye-protection flags, appointment JSON, QR code and math URLs, per-user pad mode, device status
 * codes and a theme version. The store accessors read or write it directly on every call, and the
 * object caches nothing itself. Two report flags work as once-per-day gates by storing a timestamp
 * when they are read. getShareUseTime takes its value from OnlineConfig instead of the store.
 */
package com.obvalia.baselogic.constants

import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.serverconfig.OnlineConfig
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.TimeUtil
import com.obvalia.utils.storage.AppKeyValueStore

object BaseSPConstants {

    private const val K_SHARE_PREFERENCE_KEY_IS_APP_FOREGROUND = "is_foreground"

    fun getIsAppForeGround(): Boolean {
        return AppKeyValueStore.getBoolean(K_SHARE_PREFERENCE_KEY_IS_APP_FOREGROUND)
    }

    fun setIsAppForeGround(isAppForeGround: Boolean) {
        AppKeyValueStore.putBoolean(K_SHARE_PREFERENCE_KEY_IS_APP_FOREGROUND, isAppForeGround)
    }

    private const val APPOINTMENT_INFO = "appointment_info"

    /**
     * A null value is stored as an empty string.
     */
    var appointmentInfo: String?
        get() = AppKeyValueStore.getString(APPOINTMENT_INFO)
        set(jsonString) {
            AppKeyValueStore.putString(APPOINTMENT_INFO, jsonString ?: "")
        }

    /**
     * 微信小程序二维码url
     */
    val qrCodeUrl: String?
        get() = AppKeyValueStore.getString("applet_qrcode")

    fun setQrCodeUrl(qrCode: String) {
        AppKeyValueStore.putString("applet_qrcode", qrCode)
    }


    /**
     * 获取是否使用平板模式
     */
    fun getSPUsePad(uid: String, defaultValue: Boolean): Boolean {
        // True only when the stored flag and AndroidPlatformUtil.isPad both hold. The key is the uid
        // followed by "usePad", e.g. "42usePad".
        return (AppKeyValueStore.getBoolean(uid + "usePad", defaultValue) &&
                AndroidPlatformUtil.isPad(BaseApp.getApplication().applicationContext))
    }

    /**
     * 设置是否是pad模式
     */
    fun setSPUsePad(uid: String, userPad: Boolean) {
        // The key includes the uid, so each user keeps a separate choice. getSPUsePad still
        // returns false on a device that is not a pad, whatever is stored here.
        AppKeyValueStore.putBoolean(uid + "usePad", userPad)
    }

    /**
     * 记录SD存储状态
     */
    var storageType: Int
        get() = AppKeyValueStore.getInt("storage_status")
        set(status) {
            // The status properties for storage, mic, camera, bluetooth and calendar each store a
            // raw integer under their own key, with no range check here.
            AppKeyValueStore.putInt("storage_status", status)
        }

    /**
     * 麦克风
     */
    var voiceType: Int
        get() = AppKeyValueStore.getInt("mic_status")
        set(status) {
            AppKeyValueStore.putInt("mic_status", status)
        }

    /**
     * 摄像头
     */
    var cameraType: Int
        get() = AppKeyValueStore.getInt("camera_status")
        set(status) {
            AppKeyValueStore.putInt("camera_status", status)
        }

    /**
     * 蓝牙
     */
    var bluetoothType: Int
        get() = AppKeyValueStore.getInt("bluetooth_status")
        set(status) {
            AppKeyValueStore.putInt("bluetooth_status", status)
        }

    /**
     * 日历
     */
    var calendarType: Int
        get() = AppKeyValueStore.getInt("calendar_status")
        set(status) {
            AppKeyValueStore.putInt("calendar_status", status)
        }

    /**
     * Reading this property has a side effect. When TimeUtil.isSameDay is false for the stored stamp and
     * now, it stores now and returns false, so later reads compare against the new stamp.
     */
    val hasReportAndroidDetail: Boolean
        get() {
            if (TimeUtil.isSameDay(
                    AppKeyValueStore.getLong("reportAndroidDetailDate"),
                    System.currentTimeMillis()
                )
            ) {
                return true
            }

            AppKeyValueStore.putLong(
                "reportAndroidDetailDate",
                System.currentTimeMillis()
            )
            return false
        }

    /**
     * Works like the same-day gate in hasReportAndroidDetail but uses its own timestamp key, so
     * the two flags reset independently. Two reads on the same new day return false and then true.
     */
    val classRoomHasReportAndroidDetail: Boolean
        get() {
            if (TimeUtil.isSameDay(
                    AppKeyValueStore.getLong("reportClassRoomAndroidDetailDate"),
                    System.currentTimeMillis()
                )
            ) {
                return true
            }

            AppKeyValueStore.putLong(
                "reportClassRoomAndroidDetailDate",
                System.currentTimeMillis()
            )
            return false
        }

    var mainSaveTime: Long
        get() = AppKeyValueStore.getLong("main_save_time")
        set(mainSaveTime) = AppKeyValueStore.putLong(
            "main_save_time",
            mainSaveTime
        )

    val resourseTheme_ver: String?
        get() = AppKeyValueStore.getString("resourseTheme_ver")

    fun setResourseTheme_ver(theme_ver: String) {
        AppKeyValueStore.putString("resourseTheme_ver", theme_ver)
    }

    /**
     * 是否护眼模式
     */
    private const val K_SHARE_PREFERENCE_KEY_EYE_PROTECTION_OPEN = "open_eye_protection"

    fun getIsEyeProtectionOpen(): Boolean {
        return AppKeyValueStore.getBoolean(K_SHARE_PREFERENCE_KEY_EYE_PROTECTION_OPEN)
    }

    fun setIsEyeProtectionOpen(isAppForeGround: Boolean) {
        AppKeyValueStore.putBoolean(K_SHARE_PREFERENCE_KEY_EYE_PROTECTION_OPEN, isAppForeGround)
    }

    /**
     * 数学链接
     */
    fun getMathUrl(): String? {
        return AppKeyValueStore.getString("mathUrl", "")
    }

    fun setMathUrl(mathUrl: String) {
        AppKeyValueStore.putString("mathUrl", mathUrl)
    }
    /**
     * 当用户开始分享截屏后，至少显示两秒
     */
    fun getShareUseTime(): Long {
        // share_time is read as seconds and one extra second is added, so 3 gives 4000 ms. Without
        // the key the result is 2000 ms, the same as a share_time of 1.
        return if (OnlineConfig.getInstance().getConfig().has("share_time")) {
            (OnlineConfig.getInstance().getConfig().optInt("share_time") * 1000 + 1000).toLong()
        } else {
            2000
        }
    }
}
