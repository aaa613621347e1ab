/*
 * Shows a dialog that pages through share messages, marks the current page with a row of indicator
 * images, and copies the current message to the clipboard when the button is pressed. The static
 * show method fills the shared shareMessages list, inflates the view, sets the button label from
 * the star count, builds the dialog and then attaches the caller's listener. The pager callback
 * keeps currentPosition up to date, and the copy handler reads it. Every path reports through
 * dismissWithResult or the dismiss callback, and both go through the same listener field, so
 * clearing that field stops any second report.
 */
package cn.obvalia.talk.module.order.parent

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.talk.res.R
import app.util.ResourceUtils

import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.obvalia.talk.module.order.studydiary.model.ShareMessage

import com.gcssloop.widget.PagerGridLayoutManager
import com.gcssloop.widget.c
import com.obvalia.talk.baseui.dialog.BaseDialog
import com.obvalia.talk.baseui.dialog.ViewDialogBuilder
import com.obvalia.talk.baseui.utils.common.ClipboardUtils
import com.obvalia.talk.baseui.utils.span.SpanStyler
import com.obvalia.utils.dialog.CustomDialog
import com.obvalia.utils.dialog.PopupDialog

import java.util.Locale

class StudyDiaryShareMessageDlg(context: Context, attrs: AttributeSet?) : BaseDialog(context, attrs) {

    interface OnResultListener {
        fun onResult(success: Boolean, starCount: Int)
    }

    private var dialog: CustomDialog? = null
    private var listener: OnResultListener? = null
    private var itemContainer: View? = null
    private var positionTagLayout: LinearLayout? = null
    private var recyclerView: RecyclerView? = null
    private var copyButton: TextView? = null
    private var currentPosition = 0

    /**
     * If there are no messages, the caller hears about it at once as failure with zero stars. The
     * dialog is still built and returned.
     */
    private fun setDialogAndListener(listener: OnResultListener, dialog: CustomDialog) {
        this.listener = listener
        this.dialog = dialog
        if (shareMessages.isEmpty()) {
            listener.onResult(false, 0)
        }
    }

    /**
     * setupPager reads shareMessages, so show has to replace the list before it inflates this
     * view.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        setupPager()
        setupCopyButton()
    }

    override fun getDialogContainer(): View? = null

    override fun getViews() {
        itemContainer = findViewById(R.id.rl_item_container)
        positionTagLayout = findViewById(R.id.ll_share_message_position_tag)
        recyclerView = findViewById(R.id.recycler_share_message)
        copyButton = findViewById(R.id.btn_copy_and_share)
    }

    private val positionIndicators = ArrayList<ImageView>()

    /**
     * Each indicator is a separate ImageView, so indexOf gives its own slot. With four indicators
     * and position 2, only the third one gets the selected drawable.
     */
    private fun setCurrentPosition(position: Int) {
        currentPosition = position
        positionIndicators.forEach {
            if (positionIndicators.indexOf(it) == position) {
                it.setImageResource(R.drawable.study_diary_share_message_selector_selected)
            } else {
                it.setImageResource(R.drawable.study_diary_share_message_selector_normal)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setupPager() {
        val pagerLayoutManager = PagerGridLayoutManager(1, 1, 1)
        recyclerView?.layoutManager = pagerLayoutManager
        pagerLayoutManager.e2(object : PagerGridLayoutManager.a {
            override fun b(i: Int) {
            }

            // The index this callback receives becomes currentPosition, which the copy button
            // reads.
            override fun a(i: Int) {
                setCurrentPosition(i)
            }
        })
        c().b(recyclerView)
        recyclerView?.adapter = ShareMessageAdapter(context)
        positionIndicators.clear()
        positionTagLayout?.removeAllViews()
        val dataCount = shareMessages.size
        // Indicators are built only when there are two or more messages. With zero or one message
        // the row is hidden, indicators stays empty and currentPosition stays 0.
        positionTagLayout?.visibility = if (dataCount > 1) {
            shareMessages.forEach {
                val imageView = ImageView(context)
                val width = ResourceUtils.getDimension(context, R.dimen.space_18).toInt()
                val height = ResourceUtils.getDimension(context, R.dimen.space_10).toInt()
                imageView.layoutParams = ViewGroup.LayoutParams(width, height)
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                positionIndicators.add(imageView)
                positionTagLayout?.addView(imageView)
            }
            setCurrentPosition(0)
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun setupCopyButton() {
        copyButton?.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                ClickTracker.trackClick(view)
                // With an empty list the size is 0, so position 0 fails this check and the dialog
                // closes with (false, 0) instead of indexing out of range.
                if (currentPosition < 0 || currentPosition >= shareMessages.size) {
                    dismissWithResult(false, 0)
                    return
                }
                ClipboardUtils.copy(context, shareMessages[currentPosition].text)
                dismissWithResult(true, shareMessages[currentPosition].starCount)
            }
        })
    }

    private fun setStarCount(starCount: Int) {
        if (starCount > 0) {
            // For starCount 5 this gives "<button text> {ICON} +5". The placeholder's range is
            // then located and replaced by the star image span.
            val holdStr = String.format(
                Locale.getDefault(),
                "%s %s +%d",
                context.resources.getString(R.string.study_diary_share_message_button),
                "{ICON}",
                starCount
            )
            val iconStartIndex = holdStr.indexOf("{ICON}")
            val iconEndIndex = iconStartIndex + "{ICON}".length
            // Clears the button's drawables so the inline star is the only icon.
            copyButton?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            copyButton?.text = SpanStyler.imageSpan(
                context,
                holdStr,
                iconStartIndex,
                iconEndIndex,
                R.drawable.star_coin_small
            )
            copyButton?.textSize = 16f
        } else {
            // A zero or negative count shows only the plain button text, with no star and no
            // count.
            copyButton?.text = context.resources.getString(R.string.study_diary_share_message_button)
        }
    }

    fun dismissWithResult(success: Boolean, starCount: Int) {
        // The listener is told before the dialog is dismissed, then cleared so DismissCallback
        // reports nothing further.
        val resultListener = listener
        listener = null
        resultListener?.onResult(success, starCount)
        dialog?.dismiss()
    }

    /**
     * Turns the popup's dismissal into a result, always reported as failure with zero stars.
     */
    private class DismissCallback(private val onDismiss: OnResultListener) : PopupDialog.OnDismissListener {
        override fun onDismiss(dialog: PopupDialog) {
            onDismiss.onResult(false,0)
        }
    }

    companion object {

        /**
         * Static list shared by every instance. Each call to show replaces its contents.
         */
        val shareMessages = ArrayList<ShareMessage>()

        /**
         * Copies the entries into the shared list, so later changes to the caller's list do not
         * reach the dialog.
         */
        private fun replaceShareMessages(shareMessages: ArrayList<ShareMessage>) {
            this.shareMessages.clear()
            this.shareMessages.addAll(shareMessages)
        }

        /**
         * show dialog
         */
        fun show(
            activity: Activity, starCount: Int,
            shareMessages: ArrayList<ShareMessage>, onDismiss: OnResultListener
        ): CustomDialog {
            replaceShareMessages(shareMessages)
            val inflater = LayoutInflater.from(activity)
            val dialoger = activity.window.decorView as FrameLayout
            val dialogView =
                inflater
                    .inflate(R.layout.parent_after_class_dlg_study_diary_share_message, dialoger, false) as StudyDiaryShareMessageDlg

            dialogView.setStarCount(starCount)
            // This callback looks up dialogView.listener when the dismissal happens. Before
            // setDialogAndListener runs, or after dismissWithResult clears it, the lookup finds
            // null and nothing is reported.
            val builder =
                ViewDialogBuilder.create(activity, dialogView, DismissCallback(object : OnResultListener {
                    override fun onResult(success: Boolean, starCount: Int) {
                        dialogView.listener?.onResult(success, starCount)
                    }
                }), false)
            val dialog = builder.build()
            // The listener is attached only after the dialog is built, because it needs the built
            // dialog to dismiss it later.
            dialogView.setDialogAndListener(onDismiss, dialog)
            return dialog
        }
    }
}
