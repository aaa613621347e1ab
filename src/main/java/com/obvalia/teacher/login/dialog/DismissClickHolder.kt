/*
 * Gives a dialog a view holder whose view dismisses that dialog, passing true, when clicked.
 */
package com.obvalia.teacher.login.dialog

import android.view.View

import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

class DismissClickHolder(id: Int): RendaVelDialog.Companion.ViewHolder<View>(id) {
    override fun onGetView(dialog: RendaVelDialog?, view: View) {
        view.setOnClickListener {
            dialog?.dismiss(true)
        }
    }
}
