/*
 * Logs a "reboot" analytics event with empty EventData for every broadcast received, without
 * reading the intent or its action.
 */
package cn.obvalia.talk.utils.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import cn.cydevex.common.data.EventData
import cn.obvalia.talk.utils.analytics.Analytics

class RebootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Analytics.onEvent("reboot", EventData())
    }
}
