/*
 * Shows a cancelable dialog with a member's display name and a formatted count of the classes the
 * two have had together; tapping the count closes the dialog.
 */
package com.rendavel.classroom.old.dialog

import android.app.Activity
import android.widget.TextView
import com.obvalia.account.image.MemberInfo
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.rendavel.classroom.R

/**
 * Shows another member of the class: the name, and how many classes the two have had together.
 */
object TogetherInfoDialog {

    fun show(activity: Activity, member: MemberInfo, togetherCount: Int) {
        val dialog = object : RendaVelDialog(activity, R.layout.classroom_old_together_dialog) {}
        dialog.addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.classroom_old_together_name) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                view.text = member.displayName()
            }
        }).addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.classroom_old_together_count) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // The count fills the format string's argument; a tap dismisses through the dialog
                // passed to the view holder, and does nothing if that is null.
                view.text = activity.getString(R.string.classroom_old_together_count, togetherCount)
                view.setOnClickListener { dialog?.dismiss(true) }
            }
        }).setCancelAble(true).setCancelableOutSide(true)
        dialog.show()
    }
}
