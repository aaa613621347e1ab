/*
 * Presents a list of share messages in a popup window. The user can cycle through them, copy the
 * current one to the clipboard, and report the channel it belongs to. The companion show() first
 * stores the messages in a process-wide list, then inflates the view, whose onFinishInflate shows
 * the first message. It then fills in the avatar, background and button, and wraps the view in a
 * PopupDialog. The caller's listener hears results either from dismiss(), which reports and clears
 * it before closing the window, or from the window's own dismiss callback, which reports a close
 * with channel 0.
 */
package cn.obvalia.talk.module.order.junior

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker

import cn.obvalia.talk.module.order.model.diary.ShareMessage

import com.obvalia.talk.baseui.dialog.BaseDialog
import com.obvalia.talk.baseui.utils.common.ClipboardUtil
import com.obvalia.talk.baseui.utils.span.SpanStyler
import com.obvalia.utils.dialog.DialogWindow
import com.obvalia.utils.dialog.PopupDialog

import app.talk.res.DrawableRes2
import app.talk.res.IdRes
import app.talk.res.LayoutRes
import app.talk.res.StringRes
import app.ui.shape.background.builder.ViewBackgroundBuilder

import me.jessyan.autosize.utils.AutoSizeUtils

import java.util.ArrayList
import java.util.Locale

class StudyDiaryShareMessageDlg
constructor(context: Context, attrs: AttributeSet?) :
        BaseDialog(context, attrs) {
    private var itemContainer: View? = null
    private var copyButton: TextView? = null
    private var dismissListener: OnDismissListener? = null
    private var dialog: PopupDialog? = null
    private var avatarView: ImageView? = null
    private var switchButton: ImageView? = null
    private var closeButton: ImageView? = null
    private var messageView: TextView? = null
    private var messageContainer: FrameLayout? = null
    // Index into the shared messages list. It starts at 0 and the switch button wraps it back to
    // 0.
    private var currentIndex = 0

    companion object {
        /**
         * Shared by every instance and replaced wholesale by show(), so an open dialog reads
         * whatever list the latest show() stored.
         */
        private val messages = ArrayList<ShareMessage>()

        fun getMessages(): ArrayList<ShareMessage> {
            return messages
        }

        private fun replaceMessages(msgs: ArrayList<ShareMessage>) {
            messages.clear()
            messages.addAll(msgs)
        }

        /**
         * Reports (false, 0) when the window closes without dismiss(shared, channel), which
         * reports its own result before closing.
         */
        private class DismissCallback(private val listener: OnDismissListener) : DialogWindow.OnDismissListener {

            override fun onDismiss(dlg: DialogWindow?) {
                listener.onResult(false, 0)
            }
        }

        fun show(activity: Activity, starCount: Int,
                 messages: ArrayList<ShareMessage>,
                 bitmap: Bitmap, messageBackground: Int,
                 onDismiss: OnDismissListener): PopupDialog {
            // Must run before inflation, because onFinishInflate calls init(), which shows the
            // first entry of this list.
            replaceMessages(messages)
            val inflater = LayoutInflater.from(activity)
            val activityRoot = activity.window.decorView as FrameLayout

            val dlg = inflater.inflate(LayoutRes.dlg_study_diary_share_message, activityRoot,
                    false) as StudyDiaryShareMessageDlg
            dlg.setStarCount(starCount)
            dlg.setAvatar(bitmap)
            dlg.setBackground(messageBackground)
            val builder = PopupDialog.Builder(activity)
            builder.setContentView(dlg)
            // The back key can cancel the window but outside touches cannot; the content takes 80%
            // of the width and the full height.
            builder.setCancelable(true)
            builder.setCancelOnTouchOutside(false)
            builder.setWidthRatio(0.8f)
            builder.setHeightRatio(1.0f)
            builder.setFullScreen(true)
            // Reads dlg.dismissListener when the window closes instead of capturing onDismiss, so
            // once dismiss() has cleared the field the close reports nothing.
            builder.setOnDismissListener(DismissCallback(object : OnDismissListener {
                override fun onResult(shared: Boolean, shareChannel: Int) {
                    dlg.dismissListener?.onResult(shared, shareChannel)
                }
            }))
            val dlgShow = builder.build()
            // Runs after build() so that dismiss() has the window it must close.
            dlg.bindDialog(onDismiss, dlgShow)
            return dlgShow
        }
    }

    @SuppressLint("SetTextI18n")
    private fun init() {
        refreshMessage()
    }

    private fun bindClicks() {
        copyButton?.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                ClickTracker.trackClick(view)
                // An out-of-range index, which includes an empty list, ends the dialog as a plain
                // close with channel 0.
                if (currentIndex < 0 || currentIndex >= messages.size) {
                    dismiss(false, 0)
                } else {
                    ClipboardUtil.copyText(context, messages[currentIndex].content)
                    dismiss(true, messages[currentIndex].shareChannel)
                }
            }
        })

        switchButton?.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                ClickTracker.trackClick(view)
                // Example with 3 messages: the index goes 0, 1, 2, then back to 0. With an empty
                // list it becomes 1, is reset to 0, and refreshMessage leaves the text unchanged.
                currentIndex++
                if (currentIndex >= messages.size) {
                    currentIndex = 0
                }
                refreshMessage()
            }
        })

        closeButton?.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                ClickTracker.trackClick(view)
                dismiss(false, 0)
            }
        })
    }

    private fun bindDialog(onDismissListener: OnDismissListener, dialog: PopupDialog) {
        dismissListener = onDismissListener
        this.dialog = dialog
        // With no messages the caller is told of a close right away, although the built window is
        // still returned and shown to nobody in particular.
        if (messages.isEmpty()) {
            onDismissListener.onResult(false, 0)
        }
    }

    private fun refreshMessage() {
        messageView?.let {
            // An out-of-range index leaves the previous text in place.
            if (currentIndex < messages.size) {
                it.text = messages[currentIndex].content
            }
        }

    }

    private fun setAvatar(image: Bitmap?) {
        avatarView?.setImageBitmap(image)
    }

    private fun setBackground(color: Int) {
        messageContainer?.let {
            // Applies a solid color with no shadow and 12dp rounded corners, converted to pixels
            // for the screen density.
            ViewBackgroundBuilder(it).apply {
                setColor(color)
                setShadowColor(0)
                setShadowRadius(0)
                setCornerRadius(AutoSizeUtils.dp2px(context, 12f))
                build()
            }
        }
    }

    private fun setStarCount(starCount: Int) {
        if (starCount > 0) {
            // Example: with starCount 5 the text is the localized label, a space, the {ICON}
            // placeholder and " +5". The placeholder's character range is then replaced by the
            // star image.
            val tmpStr = "%s %s +%d"
            val buttonTxt = String.format(Locale.getDefault(), tmpStr, context.resources.getString(
                    StringRes.study_diary_share_message_button), "{ICON}", starCount)
            val start = buttonTxt.indexOf("{ICON}")
            val end = start + "{ICON}".length
            copyButton?.text = SpanStyler.replaceWithImage(context, buttonTxt, start, end, DrawableRes2
                    .icon_star_36)
            copyButton?.textSize = 16f
        } else {
            copyButton?.text = context.resources.getString(
                    StringRes.study_diary_share_message_button)
        }
    }


    interface OnDismissListener {
        /**
         * The channel is an Int here, unlike the invite dialog's ShareChannel, so 0 serves as the
         * no-share value.
         */
        fun onResult(shared: Boolean, shareChannel: Int) //0代表关闭
    }

    override fun getViews() {
        itemContainer = findViewById(IdRes.rl_item_container)
        copyButton = findViewById(IdRes.btn_copy_and_share)
        avatarView = findViewById(IdRes.imgAvatar)
        switchButton = findViewById(IdRes.imgSwitch)
        closeButton = findViewById(IdRes.imgClose)
        messageView = findViewById(IdRes.tvCopyMessage)
        messageContainer = findViewById(IdRes.ll_share_message_container)
    }

    // Reports the result before closing the window, then clears the listener so the window's
    // dismiss listener reports nothing further.
    fun dismiss(shared: Boolean, shareChannel: Int) {
        val listener = dismissListener
        dismissListener = null
        listener?.onResult(shared, shareChannel)
        dialog?.dismiss()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        init()
        bindClicks()
    }

    override fun getDialogContainer(): View? {
        return null
    }
}
