/*
 * A queue item holding a popup's show function, its type and its homepage restriction.
 */
package com.obvalia.baselogic.popup.popuplist

import android.app.Activity

data class PopupEntity(val homepageOnly: Boolean, val type: Int, val function: ((Activity, OnDialogDismiss) -> Unit)): Comparable<PopupEntity> {
    /**
     * Orders by type only, so equal types keep their insertion order under a stable sort.
     */
    override fun compareTo(other: PopupEntity): Int {
        return when {
            type == other.type -> {
                0
            }
            type < other.type -> {
               -1
            }
            else -> {
                1
            }
        }
    }
}
