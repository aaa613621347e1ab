/*
 * Wraps a callback as a PopupEntity with no UI of its own: show runs the action at once, then
 * passes goNext to the dismiss listener, if one was set.
 */
package com.obvalia.baselogic.popup

import com.obvalia.talk.baseui.dialog.base.PopupDismissListener
import com.obvalia.talk.baseui.dialog.base.PopupEntity

/**
 * rendavel popup entity
 */
class RendaVelPopup(private val action: () -> Unit, private val goNext: Boolean = false) :
    PopupEntity {

    private var popupDismissListener: PopupDismissListener? = null

    override fun setOnPopupDismissListener(onDismissListener: PopupDismissListener) {
        popupDismissListener = onDismissListener
    }

    override fun show() {
        action()
        popupDismissListener?.onDismiss(goNext)
    }
}
