/*
 * Limits annotated Int parameters, at lint time only, to the friend (0) or circle (1) share
 * targets.
 */
package com.obvalia.baselogic.popup.dialog

import androidx.annotation.IntDef

@Retention(AnnotationRetention.SOURCE)
@IntDef(
    WeChatShareDialogStatus.WE_CHAT_FRIEND,
    WeChatShareDialogStatus.WE_CHAT_CIRCLE
)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class WeChatShareDialogStatus {
    companion object {
        const val WE_CHAT_FRIEND = 0
        const val WE_CHAT_CIRCLE = 1
    }
}
