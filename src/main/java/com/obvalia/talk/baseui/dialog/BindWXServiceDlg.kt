/*
 * Shows a centered modal dialog whose content view is this class, inflated from
 * dlg_bind_wx_service. show builds the dialog through DialogHelper and then gives the view a
 * reference to it. Listeners set in onFinishInflate read that reference when a click arrives, so
 * tapping the button container or the close icon dismisses the dialog. Touches outside the dialog
 * do not close it.
 */
package com.obvalia.talk.baseui.dialog

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout

import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker

import com.shared.ui.kit.R

class BindWXServiceDlg(context: Context, attrs: AttributeSet?) :
    BaseDialog(context, attrs) {

    override fun getDialogContainer(): View? {
        return null
    }

    private var closeButton: ImageView? = null
    private var imgBackground: ImageView? = null
    private var buttonContainer: ConstraintLayout? = null
    private var dialog: AlertDialog? = null

    companion object {
        /**
         * Returns without showing anything if the activity is null or its decor view is not a
         * FrameLayout; the cast throws if the layout root is not this class.
         */
        fun show(activity: Activity?) {
            activity ?: return
            val layout = (activity.window?.decorView as? FrameLayout) ?: return
            val content = LayoutInflater.from(activity)
                .inflate(R.layout.dlg_bind_wx_service, layout, false) as BindWXServiceDlg
            val dialog = DialogHelper.createCenterDialog(activity, content)
            dialog.setCanceledOnTouchOutside(false)
            // The view keeps the dialog so its click handlers can dismiss it; before this call
            // those handlers do nothing.
            content.setOnDismiss(dialog)
            dialog.show()
        }
    }

    /**
     * Both handlers track the click and dismiss the dialog if one has been stored.
     */
    private fun bindClickListeners() {
        buttonContainer?.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                ClickTracker.track(v)

                dialog?.dismiss()
            }
        })

        closeButton?.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                ClickTracker.track(v)

                dialog?.dismiss()
            }
        })
    }

    private fun setOnDismiss(dialog: AlertDialog) {
        this.dialog = dialog
    }

    override fun getViews() {
        closeButton = findViewById(R.id.ivClose)
        imgBackground = findViewById(R.id.ivBg)
        buttonContainer = findViewById(R.id.clButton)
    }

    /**
     * Listeners are attached here so they are bound once the children have been inflated.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        bindClickListeners()
    }
}
