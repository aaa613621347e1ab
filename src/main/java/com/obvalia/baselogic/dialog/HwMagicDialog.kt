/*
 * Non-cancellable dialog with two buttons: one just closes it, and the other closes it and opens
 * the main system Settings screen.
 */
package com.obvalia.baselogic.dialog

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog.Companion.ViewHolder

class HwMagicDialog(val activity: Activity) : RendaVelDialog(activity, R.layout.r) {

    init {
        // Cancelling by outside touch and in general is turned off, which leaves the two buttons
        // below to close the dialog.
        setCancelableOutSide(false)
        setCancelAble(false)
        addViewHolder(object : ViewHolder<View>(R.id.v1) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {
                view.setOnClickListener {
                    dismiss(true)
                }
            }
        })
        addViewHolder(object : ViewHolder<View>(R.id.x1) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {
                view.setOnClickListener {
                    dismiss(true)
                    val intent = Intent()
                    intent.action =
                        Settings.ACTION_SETTINGS
                    // Opens the general Settings screen rather than this app's own details page.
                    activity.startActivity(intent)
                }
            }
        })
    }
}
