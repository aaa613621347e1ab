/*
 * Toast contract whose setters return an IToast, so calls can be chained before show.
 */
package com.obvalia.talk.baseui.toast

import android.view.View

interface IToast {
    fun show()
    fun setGravity(gravity: Int, xOffset: Int, yOffset: Int): IToast
    fun setDuration(duration: Int): IToast
    fun setView(view: View): IToast
}
