/*
 * Pings a list of hosts and shows one summary dialog after every host has reported. Each ping call
 * clears the shared result list, records how many results to expect and bumps a run counter. Every
 * callback then checks, under the object lock, that it belongs to the latest run before adding its
 * result through checkPingResult. When the number of distinct stored results reaches the expected
 * count, the progress HUD is dismissed and a non-cancelable alert lists the time zone, the current
 * time and each host's statistics.
 */
package com.obvalia.settings

import android.app.Activity
import android.text.TextUtils

import cn.cydevex.diagnostics.ping.Ping
import cn.cydevex.diagnostics.ping.PingResult
import cn.cydevex.ui.widget.XCProgressHUD

import com.obvalia.baselogic.popup.dialog.SimpleAlert
import com.obvalia.utils.TimeUtil

import java.util.Locale

object PingHelper {

    /**
     * Number of addresses passed to the most recent ping call; the dialog is built once this many
     * distinct results are stored.
     */
    private var addressLength = 0

    private val pingResults = ArrayList<PingResult>()

    /**
     * Run counter: each callback compares the run it captured with this value and is ignored once
     * a newer ping call has started.
     */
    private var pingRun = 0

    @Synchronized
    private fun checkPingResult(pingResult: PingResult): Int {
        for (result in pingResults) {
            if (result.address == pingResult.address) {
                return pingResults.size
            }
        }
        pingResults.add(pingResult)
        return pingResults.size
    }

    fun ping(addressList: List<String>, activity: Activity) {
        val run = synchronized(this) {
            // Clearing the list and bumping the run under the same lock lets the run check reject
            // late callbacks from an earlier call before they reach the new list.
            pingResults.clear()
            this.addressLength = addressList.size
            ++pingRun
        }
        // With an empty list no ping is started, so no dialog appears.
        for (address in addressList) {
            Ping.onAddress(address)
                .setTimes(1) // ping 一次
                .setTimeOutMillis(500) // ping超时时间
                .setDeadline(2000)
                .setPacketSize(20) // 包大小
                .doPing { pingResult ->  // ping执行完成后的回调方法
                    if (synchronized(this) { run == pingRun && checkPingResult(pingResult) == addressLength }) {
                        XCProgressHUD.dismiss(activity)
                        val builder = StringBuilder(
                            "${TimeUtil.getTimeZoneName()} - ${
                                TimeUtil.formatTime(
                                    System.currentTimeMillis()
                                )
                            }\n\n"
                        )
                        for (result in pingResults) {
                            // Puts a newline before every entry except the first.
                            if (pingResults.indexOf(result) > 0) {
                                builder.append("\n")
                            }
                            builder.append(activity.getString(R.string.ping_address, result.address))
                            builder.append(activity.getString(R.string.ping_avg_time, result.avgTime.toInt()))
                            builder.append(activity.getString(R.string.ping_min_time, result.minTime.toInt()))
                            builder.append(activity.getString(R.string.ping_max_time, result.maxTime.toInt()))
                            // Loss is shown with two decimals in the default locale, so 0.5
                            // becomes 0.50, or 0,50 where a comma is the decimal mark.
                            builder.append(
                                activity.getString(
                                    R.string.ping_loss,
                                    String.format(Locale.getDefault(), "%.2f", result.loss)
                                )
                            )
                            builder.append(
                                activity.getString(
                                    if (result.reachable) R.string.ping_reachable else R.string.ping_unreachable
                                )
                            )
                            // The error line is added only when errorMessage is non-empty.
                            if (!TextUtils.isEmpty(result.errorMessage)) {
                                builder.append(
                                    activity.getString(
                                        R.string.ping_error,
                                        result.errorCode, result.errorMessage
                                    )
                                )
                            }
                        }
                        // The back key and outside taps do not close this alert.
                        SimpleAlert.Builder(activity)
                            .setMessage(builder)
                            .setCancelable(false).setCanceledOnTouchOutside(false)
                            .show()
                    }
                }
        }
    }

}
