/*
 * Passes a parent check only when a touch area in a dialog is held for a fixed number of seconds.
 * showDlg builds the dialog and keeps its views and listener in fields. Pressing starts
 * dismissTask on a main-thread handler, and releasing or cancelling removes it. Each tick advances
 * mCurrentSecond and the countdown until the limit, then dismisses the dialog and calls
 * onDismiss(0).
 */
package com.obvalia.baselogic.popup.dialog.parentcheck

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.obvalia.baselogic.popup.dialog.ParentCheckDlg
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog.Companion.ViewHolder
import java.util.Locale

class LongPressCheck: IParentCheck {

    private var context: Context? = null
    private var rendaVelDialog: RendaVelDialog? = null
    private var mCurrentSecond = 0
    var mOnParentCheckDialogDismiss: ParentCheckDlg.OnParentCheckDialogDismiss? = null
    private var textCount: TextView? = null
    private var textCheckParent: TextView? = null
    /**
     * Main-looper handler, so dismissTask runs on the UI thread alongside the touch callbacks that
     * start and stop it.
     */
    private val dismissHandler = Handler(Looper.getMainLooper())

    // Counts held seconds once per second; the check passes when the limit is reached
    private val dismissTask: Runnable = object : Runnable {
        override fun run() {
            // Drops any other queued copy of this task so only one tick is pending.
            dismissHandler.removeCallbacks(this)
            ++mCurrentSecond
            updateCheckButton()
            // Held from ACTION_DOWN, the count shows 3, then 2 and 1 after one and two seconds,
            // and this branch is reached at three.
            if (mCurrentSecond == S_MAX_PRESS_SECOND) {
                rendaVelDialog?.dismiss(true)
                UMAnalyticsHelper.reportEvent("Book_Mini_Class", "家长验证通过")
                if (mOnParentCheckDialogDismiss != null) {
                    mOnParentCheckDialogDismiss?.onDismiss(0)
                }
            } else {
                dismissHandler.postDelayed(this, S_UPDATE_INTERVAL * 1000L)
            }
        }
    }

    private fun initCheckButton() {
        if (textCount != null && textCheckParent != null) {
            textCount?.visibility = View.GONE
            textCheckParent?.setText(R.string.B)
            textCheckParent?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.d, 0, 0, 0)
            mCurrentSecond = 0
        }
    }

    private fun updateCheckButton() {
        if (textCount != null && textCheckParent != null) {
            textCount?.visibility = View.VISIBLE
            textCount?.let {
                // Seconds still to hold: S_MAX_PRESS_SECOND minus mCurrentSecond.
                val count = String.format(Locale.getDefault(), "%d", S_MAX_PRESS_SECOND - mCurrentSecond)
                it.text = count
            }
            textCheckParent?.setText(R.string.C)
            textCheckParent?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    /**
     * Throws on a null activity through the assertion below; a second call on the same instance
     * replaces the stored listener and views.
     */
    override fun showDlg(activity: Activity?, showClose: Boolean, listener: ParentCheckDlg.OnParentCheckDialogDismiss?) {
        context = activity
        mCurrentSecond = 0
        mOnParentCheckDialogDismiss = listener
        (object : RendaVelDialog(activity!!, R.layout.X) {})
            .addViewHolder( object : ViewHolder<LinearLayout>(R.id.F0) {
                @SuppressLint("ClickableViewAccessibility")
                override fun onGetView(dialog: RendaVelDialog?, root: LinearLayout) {
                    // Until this runs, textCount and textCheckParent are null and the update
                    // methods do nothing.
                    rendaVelDialog = dialog
                    textCount = rendaVelDialog?.findViewById(R.id.l1)
                    textCheckParent = rendaVelDialog?.findViewById(R.id.j1)
                    textCount?.visibility = View.GONE
                    textCheckParent?.setText(R.string.B)
                    textCheckParent?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.d, 0, 0, 0)
                    root.setOnTouchListener { v, event ->
                        var consumed = false
                        when (event.action) {
                            // Consuming the press is what lets Android deliver the later ACTION_UP
                            // or ACTION_CANCEL here.
                            MotionEvent.ACTION_DOWN -> {
                                mCurrentSecond = 0
                                updateCheckButton()
                                dismissHandler.postDelayed(dismissTask, S_UPDATE_INTERVAL * 1000L)
                                consumed = true
                            }
                            // Releasing before the limit stops the pending tick and resets the
                            // button, so the next press counts from zero.
                            MotionEvent.ACTION_UP -> {
                                if (mCurrentSecond > 0 && mCurrentSecond > S_MAX_PRESS_SECOND) {
                                    dialog?.dismiss(true)
                                }
                                consumed = true
                                initCheckButton()
                                dismissHandler.removeCallbacks(dismissTask)
                            }
                            // Not consumed, but still stops the count, so an interrupted press
                            // cannot pass.
                            MotionEvent.ACTION_CANCEL -> {
                                initCheckButton()
                                dismissHandler.removeCallbacks(dismissTask)
                            }
                        }
                        consumed
                    }
                }
            })
            .addViewHolder(object : ViewHolder<ImageView>(R.id.K) {
                override fun onGetView(dialog: RendaVelDialog?, root: ImageView) {
                    // Only forces the button visible; with showClose false its visibility stays as
                    // the layout sets it.
                    if (showClose) {
                        root.visibility = View.VISIBLE
                    }
                    root.setOnClickListener {
                        dialog?.dismiss(true)
                        // Code 1 reports closing without passing; a completed hold reports 0.
                        mOnParentCheckDialogDismiss?.onDismiss(1)
                    }
                }
            })
            .show()
    }

    companion object {
        /**
         * Tick length in seconds, multiplied by 1000 for handler delays.
         */
        private const val S_UPDATE_INTERVAL = 1
        private const val S_MAX_PRESS_SECOND = 3
    }
}
