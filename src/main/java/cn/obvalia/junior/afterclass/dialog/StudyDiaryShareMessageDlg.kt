/*
 * Shows a share dialog with a picture scaled to a fixed width, one message from a list, a button
 * that steps through the messages, a close button and a copy button. The message list and the
 * selected index live in the companion object, so all dialogs share them, and show() resets both
 * before it builds the views. Each view holder binds one view id when the dialog supplies its
 * views. The step button reaches the message text through a local variable that the V1 holder
 * fills in. Results go to the caller through OnDismiss.
 */
package cn.obvalia.junior.afterclass.dialog

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.wj.android.shadow.ShadowDrawable
import cn.obvalia.junior.afterclass.R
import cn.obvalia.junior.afterclass.model.OrderDialogBean
import com.obvalia.baselogic.utils.ClipboardUtil
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.widgets.CornerImageView
import me.jessyan.autosize.utils.AutoSizeUtils
import java.util.Locale

class StudyDiaryShareMessageDlg {
    companion object {
        /**
         * Shared by every dialog shown. show() replaces the list's contents and starts again at its
         * first message.
         */
        val shareMessages = ArrayList<OrderDialogBean>()
        /**
         * Index into shareMessages of the message shown and copied. The other methods keep it
         * between 0 and size - 1, and at 0 when the list is empty.
         */
        internal var currentPosition = 0


        /**
         * addAll copies the elements into the shared list, so later changes to the caller's list
         * do not reach the dialog.
         */
        private fun setMessages(messages: ArrayList<OrderDialogBean>) {
            shareMessages.clear()
            shareMessages.addAll(messages)
            currentPosition = 0
        }

        internal fun updateCopyMessage(textView: TextView?) {
            // The bounds check covers an empty list. In that case the text is left unchanged.
            if (currentPosition < shareMessages.size && textView != null) {
                textView.text = shareMessages[currentPosition].content
            }
        }

        fun show(
            activity: Activity, starCount: Int,
            messages: ArrayList<OrderDialogBean>,
            bitmap: Bitmap, color: Int,
            onDismiss: OnDismiss
        ): RendaVelDialog {
            // Stays null until the V1 holder binds its view. Before that, updateCopyMessage gets
            // null and does nothing.
            var tvCopyMessage: TextView? = null
            setMessages(messages)
            val dialog = object : RendaVelDialog(activity, R.layout.G) {}.addViewHolder(
                object : RendaVelDialog.Companion.ViewHolder<CornerImageView>(R.id.G) {
                    override fun onGetView(dialog: RendaVelDialog?, view: CornerImageView) {
                        view.setImageBitmap(bitmap)

                        // Fixed width of 300dp, height keeps the bitmap's aspect ratio
                        val maxWidth = AutoSizeUtils.dp2px(activity, 300f)
                        // Example: if 300dp is 900px and the bitmap is 1200x800, the height is 900
                        // * 800 / 1200 = 600. Integer division drops any fraction.
                        val maxHeight = maxWidth * bitmap.height / bitmap.width
                        // Existing layout params keep their own width and only get the new height.
                        // Params are created at maxWidth × maxHeight only when the view has none.
                        val layoutParams = view.layoutParams ?: FrameLayout.LayoutParams(
                            maxWidth,
                            maxHeight
                        )
                        layoutParams.height = maxHeight
                        view.layoutParams = layoutParams
                    }
                }
            ).addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.N) {
                override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                    // Cycles to the next message, wrapping around at the end
                    view.setOnClickListener {
                        // With three messages the index goes 0, 1, 2, 0. With an empty list it
                        // rises to 1 and is reset to 0 at once.
                        currentPosition++
                        if (currentPosition >= shareMessages.size) {
                            currentPosition = 0
                        }
                        updateCopyMessage(tvCopyMessage)
                    }
                }
            }).addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.H) {
                override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                    view.setOnClickListener {
                        onDismiss.onDismiss(false, 0)
                        dialog?.dismiss(true)
                    }
                }
            }).addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.V1) {
                override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                    tvCopyMessage = view
                    updateCopyMessage(view)
                }
            }).addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.m) {
                override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                    if (starCount > 0) {
                        // Builds the label, the placeholder and the count, e.g. "<label> {ICON}
                        // +5" for a starCount of 5.
                        val message = String.format(Locale.getDefault(), "%s %s +%d", activity.resources.getString(R.string.o0), "{ICON}", starCount)
                        val index = message.indexOf("{ICON}")
                        // index + 6 covers the six characters of "{ICON}", and the drawable is
                        // drawn over that range.
                        view.text = SpanUtils.setImageSpan(activity, message, index, index + 6, R.drawable.P)
                        view.textSize = 16f
                    } else {
                        view.text = activity.resources.getString(R.string.o0)
                    }
                    // Copies the current message and reports its id
                    view.setOnClickListener {
                        // This check fails only when the list is empty, because the step button
                        // never moves the index outside the list.
                        if (currentPosition in 0 until shareMessages.size) {
                            ClipboardUtil.copyText(activity, shareMessages[currentPosition].content)
                            onDismiss.onDismiss(true, shareMessages[currentPosition].id)
                            // The copy is the result: closing must not report a dismissal too.
                            dialog?.setOnByDialogDismissListener(null)
                            dialog?.dismiss(true)
                        } else {
                            // There is nothing to copy, so a non-confirmed result is reported
                            // while the dialog stays open.
                            onDismiss.onDismiss(false, 0)
                        }
                    }
                }
            }).addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.P0) {
                override fun onGetView(dialog: RendaVelDialog?, view: View) {
                    // Paints the view in the caller's color with a 12dp shadow radius. The shadow
                    // color and Y offset are both 0.
                    ShadowDrawable.Builder(view)
                        .setColor(color)
                        .setShadowColor(0)
                        .setOffsetY(0)
                        .setShadowRadius(AutoSizeUtils.dp2px(activity, 12f))
                        .apply()
                }
            }).setWindowBackgroundP(0.8f).setCancelAble(true).setCancelableOutSide(true)
            // Covers every close that does not clear this listener first, such as the back key or
            // a touch outside, since both are enabled above.
            dialog.setOnByDialogDismissListener {
                onDismiss.onDismiss(false, 0)
            }
            dialog.show()
            return dialog
        }
    }

    /**
     * A fun interface, so callers can pass a lambda. confirm is true, with the copied message's
     * id, only after a copy. Every other path sends false and 0.
     */
    fun interface OnDismiss {
        fun onDismiss(confirm: Boolean, id: Int)
    }
}
