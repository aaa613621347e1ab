/*
 * Builds the dialog's content in code as a single ImageView. The constructor is private, so
 * showDlg is the only way to create one, and it returns null instead of a dialog when the activity
 * is null or finishing.
 */
package com.obvalia.baselogic.popup.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.ImageView

/**
 * Shows one picture in a dialog; a tap on it closes the dialog.
 */
class SinglePictureDlg private constructor(activity: Activity, picture: Drawable?) : Dialog(activity) {

    init {
        val image = ImageView(activity)
        // Lets the picture's height follow its aspect ratio inside the full-width, wrap-content
        // layout set below.
        image.adjustViewBounds = true
        image.setImageDrawable(picture)
        image.setOnClickListener { dismiss() }
        setContentView(image, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    companion object {
        @JvmStatic
        fun showDlg(activity: Activity?, picture: Drawable?): SinglePictureDlg? {
            if (activity == null || activity.isFinishing) {
                return null
            }
            return SinglePictureDlg(activity, picture).also { it.show() }
        }
    }
}
