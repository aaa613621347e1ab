/*
 * Shows a centered loading dialog with a spinning progress image and an optional message line
 * below it. The constructor inflates the view, makes the window full-width with a transparent
 * background, and builds one rotation animation. showProgressHUB starts the spin, shows the dialog
 * and hides the message. updateMessage can then show or hide text while the dialog is open, and
 * dismiss stops the spin and closes the dialog.
 */
package com.obvalia.talk.baseservice.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import com.obvalia.talk.baselogic.R
import com.obvalia.utils.LogEx
import com.obvalia.utils.bitmap.BitmapUtil

class LoadingDialog(val activity: Activity) {
    var textMessage: TextView? = null
    private var animation: RotateAnimation? = null
    var imageProgress: ImageView? = null
    var dialog: Dialog? = null

    init {
        dialog = Dialog(activity)
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.k, null)
        textMessage = view.findViewById<View>(R.id.g1) as TextView
        imageProgress = view.findViewById<View>(R.id.w) as ImageView
        imageProgress?.setImageDrawable(BitmapUtil.loadDrawable(activity, R.drawable.E))

        dialog?.setContentView(view)
        dialog?.setCanceledOnTouchOutside(true)
        val window = dialog?.window
        // The transparent background and zero decor padding leave the inflated layout as the only
        // visible box, so the MATCH_PARENT width set below spans the screen.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp
        // The animation is built once here and reused by every later show.
        buildAni()
    }

    private fun buildAni() {
        // Pivots of 0.5 relative to self turn the image about its own center. The linear
        // interpolator keeps the speed constant at one full turn per 1500 ms, repeating until
        // clearAnimation is called.
        animation = RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation!!.interpolator = LinearInterpolator()
        animation!!.duration = 1500
        animation!!.repeatCount = Animation.INFINITE
    }

    fun dismiss() {
        imageProgress!!.clearAnimation()
        dialog?.dismiss()
    }

    fun showProgressHUB() {
        // A finishing activity gets no dialog, and the animation is left stopped.
        if (activity.isFinishing || dialog == null) {
            return
        }
        imageProgress?.startAnimation(animation)
        textMessage?.visibility = View.GONE
        dialog?.show()
        // Null takes the empty branch, so the message stays hidden until a later call passes
        // non-empty text.
        updateMessage(null)
    }

    fun updateMessage(message: String?) {
        LogEx.d("======message = ${message}")
        // isEmpty is true for both null and "", so either one hides the text line.
        if (TextUtils.isEmpty(message)) {
            textMessage?.visibility = View.GONE
        } else {
            textMessage?.visibility = View.VISIBLE
            textMessage?.text = message
        }
    }
}
