/*
 * Gathers display checks for an activity: whether a system bar takes screen height, bar heights
 * from the theme or framework resources, whether auto-size should be skipped for this device,
 * full-screen cutout mode and per-vendor notch checks. Framework resources are looked up by name,
 * and a missing one yields 0 or false.
 */
package com.obvalia.baselogic.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewGroup
import android.view.WindowManager
import com.obvalia.baselogic.serverconfig.OnlineConfig
import com.obvalia.talk.baseui.utils.notch.HwNotchUtils
import com.obvalia.talk.baseui.utils.notch.OppoNotchUtils
import com.obvalia.talk.baseui.utils.notch.RomUtils
import com.obvalia.talk.baseui.utils.notch.VivoNotchUtils
import com.obvalia.talk.baseui.utils.notch.XiaomiNotchUtils
import com.obvalia.utils.LogEx

object DeviceUtils {
    /**
     * Resource entry name of the decor child that draws the navigation bar background.
     */
    private const val NAVIGATION = "navigationBarBackground"

    @SuppressLint("ObsoleteSdkInt")
    fun isActionBarShow(activity: Activity): Boolean {
        val display = activity.windowManager.defaultDisplay
        val size = Point()
        val realSize = Point()
        display.getSize(size)
        display.getRealSize(realSize)
        // getSize leaves out system decorations while getRealSize covers the whole display, so a
        // real height of 2340 against a usable 2210 returns true.
        return if (realSize.y != size.y) {
            true
        } else {
            false
        }
    }

    /**
     * 主题中 actionBarSize 对应的像素高度，解析不到时返回 0
     * @param activity activity
     */
    fun getActionBarHeight(activity: Activity): Int {
        val tv = TypedValue()
        // With resolveRefs true the theme reference is followed down to the dimension, which is
        // then scaled by density, e.g. 56dp at density 3 gives 168 pixels.
        if (activity.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            LogEx.log("底部虚拟按键高度大于0")
            return TypedValue.complexToDimensionPixelSize(
                tv.data,
                activity.resources.displayMetrics
            )
        }
        LogEx.log("底部虚拟按键高度等于0")
        return 0
    }

    private fun isNavigationBarShowHw(context: Context): Boolean {
        val windowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val size = Point()
        val realSize = Point()
        display.getSize(size)
        display.getRealSize(realSize)
        // Same height comparison as isActionBarShow, but works from any Context through the window
        // service.
        return realSize.y != size.y
    }

    /**
     * 判断底部虚拟按键是否存在
     * @param activity activity
     */
    fun isNavigationBarExist(activity: Activity): Boolean {
        // Tries the height difference, then a decor child named navigationBarBackground, then the
        // framework config_showNavigationBar flag; the first positive answer wins.
        if (isNavigationBarShowHw(activity)) {
            return true
        }
        val softButton = activity.window.decorView
        if (softButton is ViewGroup) {
            // 获取底部虚拟按键 View
            val childCount = softButton.childCount
            for (i in 0 until childCount) {
                softButton.getChildAt(i).context.packageName
                // -1 is View.NO_ID, and getResourceEntryName would throw NotFoundException for it.
                if (softButton.getChildAt(i).id != -1 &&
                    NAVIGATION == activity.resources.getResourceEntryName(softButton.getChildAt(i).id)
                ) {
                    return true
                }
            }
        }
        val resources = activity.resources
        // The status bar height is only logged and does not affect the result.
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (id > 0) {
            val height = resources.getDimensionPixelSize(id)
            if (height > 0) {
                LogEx.log("status bar height: $height")
            }
        }
        val id2 = activity.resources.getIdentifier("config_showNavigationBar", "bool", "android")
        if (id2 > 0) {
            return activity.resources.getBoolean(id2)
        }
        return false
    }

    fun getNavigationHeight(activity: Context): Int {
        val resources = activity.resources
        val resourceId = resources
            .getIdentifier("navigation_bar_height", "dimen", "android")
        // This is the framework's defined height, returned whether or not the bar is shown, and 0
        // when the resource is absent.
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    @SuppressLint("DefaultLocale")
    fun checkAutoSizeBlackSheet(): Boolean {
        val str = OnlineConfig.getInstance().getString("android_autosize_device_blacksheet")
        // The online value is one string searched case-insensitively for the whole model name:
        // with "mi 8,pixel 4", model "Pixel 4" gives true.
        return if (TextUtils.isEmpty(str)) {
            false
        } else str!!.lowercase().contains(Build.MODEL.lowercase())
    }

    fun disableAutoSize(): Boolean {
        // Any device whose manufacturer is "EEBBK" disables auto-size without consulting the
        // online list.
        return isBuBuGaoDevice() || checkAutoSizeBlackSheet()
    }

    fun isBuBuGaoDevice(): Boolean {
        return Build.MANUFACTURER == "EEBBK"
    }

    /**
     * 设置全屏显示（兼容刘海屏）
     */
    fun setFullScreen(activity: Activity) {
        val lp = activity.window.attributes
        // SHORT_EDGES lets the window extend into the cutout on the short edges; this field needs
        // API 28.
        lp.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        activity.window.attributes = lp
    }

    /**
     * 刘海屏适配开关，当前始终返回 false
     */
    @SuppressLint("PrivateApi", "DefaultLocale")
    fun hasNotch(context: Context): Boolean {
        return false
    }

    /**
     * 按厂商分别判断是否有刘海屏
     */
    fun hasNotchRaw(context: Context): Boolean {
        // Huawei and Xiaomi fall through to later checks when their test fails, while Vivo and
        // Oppo return their own vendor's answer directly.
        if (RomUtils.isHuawei() && HwNotchUtils.hasNotch(context)) {
            return true
        }
        if (RomUtils.isXiaomi() && XiaomiNotchUtils.hasNotch(context)) {
            return true
        }
        if (RomUtils.isVivo()) {
            return VivoNotchUtils.hasNotch(context)
        }
        if (RomUtils.isOppo()) {
            return OppoNotchUtils.hasNotch(context)
        }
        return false
    }
}
