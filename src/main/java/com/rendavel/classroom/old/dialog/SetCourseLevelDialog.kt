/*
 * Builds a cancelable dialog from the set-level layout and binds four views through view holders:
 * name, birthday, the level text and a confirm button. A tap on the level or on confirm hands the
 * dialog and the level back through OnButtonClick. No click handler here dismisses the dialog, so
 * closing it after a tap is the caller's job.
 */
package com.rendavel.classroom.old.dialog

import android.app.Activity
import android.widget.TextView
import com.obvalia.talk.baseservice.course.ClassCourseLevel
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.rendavel.classroom.R

/**
 * Asks the teacher to set a student's level: the student's name and birthday, the level chosen so
 * far (tap it to pick another) and a confirm button.
 */
object SetCourseLevelDialog {

    interface OnButtonClick {
        /**
         * mLevel is nullable because confirm passes on exactly the level that show received, which
         * may be null.
         */
        fun onConfirmClick(dialog: RendaVelDialog, mLevel: ClassCourseLevel?)

        /**
         * Receives only a non-null level, because the tap handler checks the level first.
         */
        fun onSelectClick(dialog: RendaVelDialog, mLevel: ClassCourseLevel)
    }

    fun show(activity: Activity, name: String?, birthday: String?, level: ClassCourseLevel?, onButtonClick: OnButtonClick) {
        val dialog = object : RendaVelDialog(activity, R.layout.classroom_old_set_level_dialog) {}
        dialog.addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.classroom_old_level_name) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                view.text = name
            }
        }).addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.classroom_old_level_birthday) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                view.text = birthday
            }
        }).addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.classroom_old_level_value) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // A null level shows the pick-prompt string in place of a level name.
                view.text = level?.name ?: activity.getString(R.string.classroom_old_level_pick)
                view.setOnClickListener {
                    // With no level the tap does nothing, so onSelectClick is reached only when
                    // show was given a level.
                    if (level != null) {
                        onButtonClick.onSelectClick(dialog!!, level)
                    }
                }
            }
        }).addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.classroom_old_level_confirm) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                view.setOnClickListener { onButtonClick.onConfirmClick(dialog!!, level) }
            }
        }).setCancelAble(true).setCancelableOutSide(true)
        dialog.show()
    }
}
