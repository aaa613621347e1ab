package com.obvalia.baselogic.popup.popuplist

interface OnDialogDismiss {
    fun onDismiss() //dismiss and continue next

    /**
     * Also lifts the same-type block for popupType before continuing.
     */
    fun onDismiss(popupType: Int)
    //dismiss and clear block
}
