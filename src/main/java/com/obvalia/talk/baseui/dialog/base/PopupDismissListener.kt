package com.obvalia.talk.baseui.dialog.base

interface PopupDismissListener {

    /**
     * goNext carries the showNext flag given to RendaVelDialog.dismiss.
     */
    fun onDismiss(goNext: Boolean)
}
