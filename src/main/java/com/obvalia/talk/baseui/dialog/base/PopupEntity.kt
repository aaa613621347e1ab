/*
 * Contract for a popup that can be shown and that reports its dismissal to one listener.
 */
package com.obvalia.talk.baseui.dialog.base

interface PopupEntity {

    fun show()

    fun setOnPopupDismissListener(onDismissListener: PopupDismissListener)
}
