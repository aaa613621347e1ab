/*
 * Decides whether an activity may be used to start a payment.
 */
package com.obvalia.pay.component

import android.app.Activity

fun interface PayActivityGate {
    fun isUsable(activity: Activity?): Boolean
}
