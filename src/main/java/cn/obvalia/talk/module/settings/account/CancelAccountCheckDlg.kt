/*
 * Shows the cancellation check result as an overlay view added to the activity's decor view, not
 * as a separate window. Helper.show reuses an instance already attached under
 * view_cancel_account_check or inflates and adds one, then binds the content and sets the
 * callback. Every exit ends in dismiss, which reports the result and removes the view: the
 * buttons, a tap outside the content, and a back press through dismissIfShowing. Only the confirm
 * button, after a passed or force-allowed check, reports true.
 */
package cn.obvalia.talk.module.settings.account

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.obvalia.talk.baseui.dialog.BaseDialog

import lib.talk.main.R

class CancelAccountCheckDlg constructor(context: Context, attrs: AttributeSet?) : BaseDialog(context, attrs) {

    /**
     * Set by show after binding; each show replaces it, so only the latest caller is notified.
     */
    private var dismissCallback: Helper.DismissCallback? = null
    private var itemContainer: View? = null
    private var tipView: TextView? = null
    private var messageView: TextView? = null
    private var cancelView: TextView? = null
    private var confirmView: TextView? = null

    private fun setOnDismiss(onDismiss: Helper.DismissCallback?) {
        this.dismissCallback = onDismiss
    }

    /**
     * The callback runs before the visibility check, so it fires even when the view is not visible
     * and stays attached.
     */
    fun dismiss(confirmed: Boolean) {
        dismissCallback?.onResult(confirmed)
        if (visibility == VISIBLE) {
            (parent as? ViewGroup)?.removeView(this)
        }
    }

    /**
     * Success shows both buttons and hides the message. A failure that still passed relabels
     * confirm as force cancel, which reports true. A plain failure hides cancel, so confirm can
     * only report false.
     */
    fun bindContent(checkSuccess: Boolean, checkPassed: Boolean, failMessage: String, tip: String) {
        tipView?.text = tip
        messageView?.text = failMessage

        if (checkSuccess) {
            cancelView?.visibility = VISIBLE
            cancelView?.setOnClickListener { dismiss(false) }
            confirmView?.setOnClickListener { dismiss(true) }
            messageView?.visibility = GONE
        } else {
            if (checkPassed) {
                cancelView?.visibility = VISIBLE
                cancelView?.setOnClickListener {
                    dismiss(false)
                }
                confirmView?.text = context.getString(R.string.cancel_account_force_cancel)
                confirmView?.setOnClickListener {
                    dismiss(true)
                }
            } else {
                cancelView?.visibility = GONE
                confirmView?.setOnClickListener {
                    dismiss(false)
                }
            }
            messageView?.visibility = VISIBLE
        }
    }

    override fun getViews() {
        itemContainer = findViewById(R.id.rl_item_container)
        tipView = findViewById(R.id.text_check_tip)
        messageView = findViewById(R.id.text_check_message)
        cancelView = findViewById(R.id.text_check_cancel)
        confirmView = findViewById(R.id.text_check_confirm)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val rect = Rect()
            val x = event.rawX.toInt()
            val y = event.rawY.toInt()
            itemContainer!!.getGlobalVisibleRect(rect)
            if (!rect.contains(x, y)) {
                dismiss(false)
            }
        }
        return true
    }

    override fun getDialogContainer(): View? {
        return null
    }

    companion object Helper {

        /**
         * Finds a showing dialog by its id in the decor view; if there is one, it is dismissed
         * with false and true is returned.
         */
        fun dismissIfShowing(activity: Activity): Boolean {
            (activity.window.decorView as FrameLayout)
                .findViewById<CancelAccountCheckDlg?>(R.id.view_cancel_account_check)
                ?.apply {
                    dismiss(false)
                    return true
                }
            return false
        }

        fun show(
            activity: Activity,
            checkSuccess: Boolean,
            checkPassed: Boolean,
            failMessage: String,
            tip: String,
            onDismiss: DismissCallback
        ): CancelAccountCheckDlg {
            val inflater = LayoutInflater.from(activity)
            val parent = activity.window.decorView as FrameLayout

            // Reusing an attached instance keeps repeated calls from stacking overlays; the
            // inflated layout must carry view_cancel_account_check for later lookups to find it.
            val dlg = parent
                .findViewById<CancelAccountCheckDlg?>(R.id.view_cancel_account_check)
                ?: (inflater.inflate(R.layout.dlg_cancel_account_check, parent, false) as CancelAccountCheckDlg)
                    .also { parent.addView(it) }
            dlg.bindContent(checkSuccess, checkPassed, failMessage, tip)
            dlg.setOnDismiss(onDismiss)
            return dlg
        }

        interface DismissCallback {
            fun onResult(confirmed: Boolean)
        }
    }
}
