/*
 * Checks that an activity exists and is neither finishing nor destroyed before a pay sheet uses
 * it; the state check takes plain booleans on its own.
 */
@file:JvmName("PayServiceKt")

package com.obvalia.pay.component

import android.app.Activity

internal fun isPayActivityStateUsable(
    isPresent: Boolean,
    isFinishing: Boolean,
    isDestroyed: Boolean,
): Boolean {
    return isPresent && !isFinishing && !isDestroyed
}

internal fun isPayActivityUsable(activity: Activity?): Boolean {
    if (activity == null) {
        return false
    }
    return isPayActivityStateUsable(
        isPresent = true,
        isFinishing = activity.isFinishing,
        isDestroyed = activity.isDestroyed,
    )
}
