/*
 * Attaches an EyeProtectionDlg overlay to an activity's decor view and removes it again. show
 * looks the overlay up by R.id.I2 and returns the one it finds, or inflates R.layout.l and adds it
 * to the decor view. hide does the same lookup and calls dismiss, which detaches the view from its
 * parent.
 */
package com.obvalia.talk.baseui.dialog

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.RequiresApi
import com.obvalia.talk.baselogic.R

class EyeProtectionDlg : FrameLayout {

    @JvmOverloads
    constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr)

    companion object {

        // Does nothing when no view has that id or the found view is of another type.
        fun hide(activity: Activity) {
            // The cast throws ClassCastException if the decor view is not a FrameLayout.
            val rootView = activity.window.decorView as FrameLayout
            val neuView = rootView.findViewById<View>(R.id.I2)
            if (neuView != null && neuView is EyeProtectionDlg) {
                neuView.dismiss()
            }
        }

        // Reuses the overlay already attached to the decor view, otherwise inflates and attaches a new one
        fun show(activity: Activity): EyeProtectionDlg? {
            val layoutInflater = LayoutInflater.from(activity)
            val rootView = activity.window.decorView as FrameLayout
            val view = rootView.findViewById<View>(R.id.I2)
            return if (view != null && view is EyeProtectionDlg) {
                view
            } else {
                // Passing rootView with attachToRoot false gives the view layout params from the
                // decor view but leaves attaching to addView below.
                val protectionDialog =
                    layoutInflater.inflate(
                        R.layout.l,
                        rootView, false
                    ) as EyeProtectionDlg
                rootView.addView(protectionDialog)
                protectionDialog
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * A no-op when the view has no ViewGroup parent, so repeated calls do nothing.
     */
    fun dismiss() {
        (parent as? ViewGroup)?.removeView(this)
    }
}
