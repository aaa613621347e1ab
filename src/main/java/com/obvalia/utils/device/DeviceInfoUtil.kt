/*
 * Reads device and network identifiers and returns each as a plain string: the subscriber ID, the
 * legacy device ID, the IPv4 address of a wlan interface, and a label for the cellular network
 * type. The methods share no state and can be called in any order. Lookups that hit a null
 * context, a missing service, a missing permission or an exception return an empty string or
 * "unknown" instead of throwing. netTypeMobile picks its data source by API level and
 * PermissionHelper, then maps the numeric type through a single table.
 */
package com.obvalia.utils.device

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager

import androidx.core.content.ContextCompat

import com.obvalia.utils.permission.PermissionHelper

import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.Enumeration

object DeviceInfoUtil {

    @JvmStatic
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getIMSI(context: Context?): String {
        // Returns "" when context is null, the service is not a TelephonyManager, subscriberId is
        // null, or the call throws. Without phone-state permission the platform throws
        // SecurityException, and the catch absorbs it.
        return try {
            (context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
                ?.subscriberId
                ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    @JvmStatic
    @SuppressLint("HardwareIds")
    fun getMacAddress(context: Context?): String? {
        return null
    }

    @JvmStatic
    @SuppressLint("HardwareIds", "MissingPermission")
    fun getPhoneDeviceID(context: Context?): String? {
        // A null context gives an empty string rather than null, even though the return type
        // allows null.
        if (context == null) return ""
        // On API 29 (Q) and above the platform no longer gives this identifier to ordinary apps,
        // so no query is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return ""
        }
        // READ_PHONE_STATE is checked first so deviceId is only read with it granted. The catch
        // below still covers a SecurityException raised anyway.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return ""
        }
        return try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.deviceId ?: ""
        } catch (e: SecurityException) {
            return ""
        }
    }

    /**
     * 获取设备wifi_ipv4的ip地址
     */
    @JvmStatic
    fun getWIFIAddress(context: Context?): String {
        // Walks interfaces in enumeration order and returns the first non-loopback IPv4 address on
        // an interface whose name contains "wlan". For example, wlan0 holding an IPv6 address and
        // an IPv4 address yields the IPv4 one, because IPv6 addresses are skipped.
        try {
            val networkInterfaces: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces()
                ?: return ""
            while (networkInterfaces.hasMoreElements()) {
                val ni: NetworkInterface = networkInterfaces.nextElement()
                val name = ni.name
                // This is a substring match, so wlan0 and wlan1 both qualify; the first one
                // enumerated with a usable address wins.
                if (!name.contains("wlan")) {
                    continue
                }
                val inetAddresses = ni.inetAddresses ?: continue
                while (inetAddresses.hasMoreElements()) {
                    val inetAddress: InetAddress = inetAddresses.nextElement()
                    if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                        return inetAddress.getHostAddress() ?: ""
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure, such as a SocketException from the enumeration, is printed and falls
            // through to the empty result.
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 获取当前网络类型
     */
    @JvmStatic
    fun netTypeMobile(ctx: Context): String {
        // Stays 0 (NETWORK_TYPE_UNKNOWN) if the lookup throws or finds nothing, which maps to
        // "unknown".
        var networkType = 0

        try{
            // On R and above, TelephonyManager is queried only when PermissionHelper.getInstance().hasPermissions(ctx) is
            // true. Otherwise the active network's subtype is used.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && PermissionHelper.getInstance().hasPermissions(ctx)){
                val telephonyManager = ctx.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                networkType = telephonyManager?.networkType ?: 0
            }else{
                val connectivityManager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                // activeNetworkInfo is null when there is no active network, so the type stays 0.
                networkType = connectivityManager?.activeNetworkInfo?.subtype ?: 0
            }
        } catch (e: Exception) {

        }

        // Only the listed types get a label. Any other value, including newer types such as NR,
        // falls to "unknown"; for example NETWORK_TYPE_LTE gives "lte".
        return when (networkType) {
            TelephonyManager.NETWORK_TYPE_GPRS -> "gprs" //2.5g
            TelephonyManager.NETWORK_TYPE_EDGE -> "edge" //2.75g
            TelephonyManager.NETWORK_TYPE_UMTS -> "umts" //3g
            TelephonyManager.NETWORK_TYPE_CDMA -> "cdma" //电信的2g
            TelephonyManager.NETWORK_TYPE_EVDO_0 -> "cdmaevdorev0" //电信的3g
            TelephonyManager.NETWORK_TYPE_EVDO_A -> "cdmaevdoreva"
            TelephonyManager.NETWORK_TYPE_1xRTT -> "cdma1x"
            TelephonyManager.NETWORK_TYPE_HSDPA -> "hsdpa"
            TelephonyManager.NETWORK_TYPE_HSUPA -> "hsupa"
            TelephonyManager.NETWORK_TYPE_HSPA -> "hspa"
            TelephonyManager.NETWORK_TYPE_IDEN -> "iden"
            TelephonyManager.NETWORK_TYPE_EVDO_B -> "cdmaevdorevb"
            TelephonyManager.NETWORK_TYPE_LTE -> "lte" //4g
            TelephonyManager.NETWORK_TYPE_EHRPD -> "ehrpd"
            TelephonyManager.NETWORK_TYPE_HSPAP -> "hspap"
            else -> "unknown" //未知
        }
    }
}
