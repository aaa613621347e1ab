/*
 * Derives a device identifier and simple screen facts from an Android Context. getDeviceID builds
 * the id once through genDeviceId and caches it in a volatile field guarded by a lock. The screen
 * helpers read display metrics on each call and keep no state.
 */
package com.obvalia.log.util

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

import com.obvalia.log.TKLog

import java.util.Random
import java.util.UUID

import kotlin.math.sqrt

object PlatformUtil {
    const val MIN_DEVICE_ID_LEN = 8

    @Volatile
    private var sDeviceId: String? = null
    private val sDeviceIdLock = Object()


    /**
     * A usable id has at least MIN_DEVICE_ID_LEN characters, and at least one of them must be
     * neither '0' (48.toChar()) nor '*'. For example, "00000000" fails, "0000000a" passes and any
     * 7-character id fails.
     */
    private fun isLegalDeviceId(did: String?): Boolean {
        if (did == null || did.length < MIN_DEVICE_ID_LEN) {
            return false
        }
        var strLen = did.length
        for (i in 0 until strLen) {
            val ch = did[i]
            if (ch != 48.toChar() && ch != '*') {
                return true
            }
        }
        return false
    }

    private fun isLegalMacAddress(id: String?): Boolean {
        return if (id.isNullOrEmpty()) {
            false
        } else "02:00:00:00:00:00" != id
    }

    private fun generateUUID(): String {
        val uuid = UUID.randomUUID() ?: return "unknow-" + Random().nextInt()
        return uuid.toString()
    }

    /**
     * Order: combine TKLog.getDeviceId() and TKLog.getMacAddress(), then fall back to the Android
     * id, then to a random UUID.
     */
    private fun genDeviceId(context: Context): String {
        var did = TKLog.getDeviceId()
        var mac: String? = TKLog.getMacAddress()
        if (isLegalMacAddress(mac)) {
            if (!isLegalDeviceId(did)) {
                did = mac
            } else {
                // The MAC is cut to MIN_DEVICE_ID_LEN characters before joining. For example, did
                // "abc12345" with MAC "aa:bb:cc:dd:ee:ff" gives "abc12345_aa:bb:cc".
                if (mac!!.length > MIN_DEVICE_ID_LEN) {
                    mac = mac.substring(0, MIN_DEVICE_ID_LEN)
                }
                did = did + "_" + mac!!
            }
        }
        // The id is checked again here because a MAC copied in as the id may itself be shorter
        // than MIN_DEVICE_ID_LEN.
        if (isLegalDeviceId(did)) {
            return did!!
        }
        did = getAndroidId(context)
        return if (did.isNullOrEmpty()) {
            generateUUID()
        } else did
    }

    /**
     * Estimates the screen diagonal in inches as pixels divided by dpi on each axis. For example,
     * 1200x1920 pixels at 240 dpi gives 5 by 8 inches, a diagonal of about 9.43, so the result is
     * true.
     */
    @JvmStatic
    fun isOver7d5InchDevice(context: Context): Boolean {
        val dm = context.resources.displayMetrics
        //获取屏幕的宽度
        val widthPixels = dm.widthPixels
        //获取屏幕的高度
        val heightPixels = dm.heightPixels
        val xdpi = dm.xdpi
        val ydpi = dm.ydpi
        val widthDipi = widthPixels / xdpi
        val heightDipi = heightPixels / ydpi
        val sqrt = sqrt((widthDipi * widthDipi + heightDipi * heightDipi).toDouble())
        return sqrt >= 7.5
    }

    /**
     * Return android_id.
     */
    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String? {
        val deviceId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        return if (deviceId == null || deviceId.isEmpty() || "9774d56d682e549c" == deviceId) {
            null
        } else deviceId
    }

    /**
     * The id is computed once per process. Later calls ignore their context and return the id
     * built from the first caller's Context.
     */
    fun getDeviceID(context: Context): String? {
        sDeviceId?.let {
            return sDeviceId
        }

        // The second check under the lock stops two threads that both passed the fast path from
        // each generating a different UUID.
        synchronized(sDeviceIdLock) {
            sDeviceId?.let {
                return it
            }
            sDeviceId = genDeviceId(context)
            return sDeviceId
        }
    }


    /**
     * Puts the longer side first whatever the orientation, so 1080 wide by 2340 high gives
     * "2340x1080". A null context gives null.
     */
    @JvmStatic
    fun getDeviceScale(context: Context?): String? {
        context?.let {
            val metrics = context.resources.displayMetrics
            val width = metrics.widthPixels
            val height = metrics.heightPixels
            return if (width > height) {
                "${width}x${height}"
            } else {
                "${height}x${width}"
            }
        }
        return null
    }
}
