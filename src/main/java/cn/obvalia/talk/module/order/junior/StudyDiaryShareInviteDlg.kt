/*
 * Shows an overlay inside the activity that invites the user to share a study diary to one of two
 * chat channels, and reports which choice closed it. The companion show() reuses an overlay
 * already attached to the activity's decor view under a fixed id, or else inflates and attaches a
 * new one. It then renders the tip text and stores the listener. Tip text is built as HTML with
 * colored keyword highlights and parsed with an image getter, and its image spans are swapped for
 * a span that aligns images with the text. The share and close buttons and a touch on the close
 * area all go through dismiss(), which notifies the listener before detaching the view from its
 * parent.
 */
package cn.obvalia.talk.module.order.junior

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker

import com.obvalia.talk.baseui.dialog.BaseDialog

import app.talk.res.DrawableRes2
import app.talk.res.IdRes
import app.talk.res.LayoutRes

import share.social.channel.ShareChannel

class StudyDiaryShareInviteDlg constructor(
        context: Context,
        attrs: AttributeSet?
) : BaseDialog(context, attrs) {
    private var itemContainer: View? = null
    /**
     * Set by show(). dismiss() calls it every time, including repeated dismissals, because it is
     * never cleared.
     */
    private var dismissListener: OnDismissListener? = null
    private var closeButton: ImageView? = null
    private var momentButton: ImageView? = null
    private var wechatButton: ImageView? = null
    private var tipsView: TextView? = null

    companion object {

        /**
         * Builds the same highlighted HTML as renderTips, but with caller-chosen colors and the
         * highlight wrapped in <big>. Each keyword is checked against every highlight and keeps
         * the last one it contains. The first occurrence of that highlight splits the keyword into
         * before, highlight and after parts. A null keyword list yields an empty string, and a
         * null highlight list leaves every keyword in firstColor.
         */
        fun buildMessageHtml(
                keywordList: List<String>?, highlightList: List<String>?,
                firstColor: String,
                secondColor: String): String {
            val sb = StringBuilder()
            keywordList?.let { list ->
                list.forEachIndexed { index, keyword ->
                    var hasKey = false
                    var keyHighlight = ""
                    highlightList?.forEachIndexed { _, s ->
                        if (keyword.contains(s)) {
                            keyHighlight = s
                            hasKey = true
                        }
                    }

                    // Example: keyword "Earn 5 stars" with highlight "5" gives "Earn " in
                    // firstColor, a big "5" in secondColor, then " stars" in firstColor.
                    val spanKeyword = if (hasKey) {
                        "<font color=\"$firstColor\">${keyword.substring(0, keyword.indexOf(keyHighlight))}</font>" +
                                "<big><font color=\"$secondColor\">$keyHighlight</font></big>" +
                                "<font color=\"$firstColor\">${keyword.substring(keyword.indexOf(keyHighlight) + keyHighlight.length)}</font>"
                    } else {
                        "<font color=\"$firstColor\">$keyword</font>"
                    }
                    sb.append(spanKeyword)
                    // Keywords are separated by <br/>, with none after the last one.
                    if (index != list.size - 1) {
                        sb.append("<br/>")
                    }
                }
            }

            return sb.toString()
        }

        fun show(
                activity: Activity, starCount: Int,
                keywordList: List<String>?, highlightList: List<String>?,
                onDismiss: OnDismissListener): StudyDiaryShareInviteDlg {
            val inflater = LayoutInflater.from(activity)
            // The decor view is cast to FrameLayout, so this needs an activity whose decor view is
            // a FrameLayout, or the cast throws.
            val activityRoot = activity.window.decorView as FrameLayout
            // If a view with this id is already attached it is reused, so repeated calls don't
            // stack overlays. Only a freshly inflated view is added to the root.
            val inviteDlg = activityRoot.findViewById<StudyDiaryShareInviteDlg>(IdRes.view_study_diary_share_invite)
                    ?: inflater.inflate(LayoutRes.junior_dlg_study_diary_share_invite, activityRoot, false)
                            .apply {
                                activityRoot.addView(this)
                            } as StudyDiaryShareInviteDlg

            // Tips are re-rendered and the listener replaced on every call, including when the
            // overlay was reused.
            inviteDlg.renderTips(starCount, keywordList, highlightList)

            inviteDlg.setOnDismiss(onDismiss)
            return inviteDlg
        }
    }

    /**
     * Draws the drawable with its bottom on the line's bottom. For ALIGN_BASELINE it also lifts
     * the drawable by the font descent when the text holds a letter or digit. Example: bottom 60
     * and drawable bounds bottom 40 give transY 20; with a descent of 8 the image is drawn at 12.
     */
    class DescentAlignedImageSpan(drawable: Drawable, verticalAlignment: Int) : ImageSpan(drawable, verticalAlignment) {
        override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
            val drawable = this.drawable
            canvas.save()
            var transY: Int = if (text == null) {
                return
            } else {
                bottom - drawable.bounds.bottom
            }
            //对齐文字底部
            if (mVerticalAlignment == ImageSpan.ALIGN_BASELINE) {
                // The loop stops at the first letter or digit, so the descent shift is applied at
                // most once. Text with no letter or digit keeps the image on the line bottom.
                for (i in text.indices) {
                    if (Character.isLetterOrDigit(text[i])) {
                        transY -= paint.fontMetricsInt.descent
                        break
                    }
                }
            }
            canvas.translate(x, transY.toFloat())
            drawable.draw(canvas)
            canvas.restore()
        }
    }

    interface OnDismissListener {
        fun onResult(shared: Boolean, shareChannel: ShareChannel?)
    }

    /**
     * Builds the tip HTML the same way as buildMessageHtml, but with fixed grey text and an orange
     * highlight that is not enlarged, then parses it and shows it in the tip view.
     */
    @SuppressLint("SetTextI18n")
    private fun renderTips(starCount: Int, keywordList: List<String>?, highlightList: List<String>?) {
        val sb = StringBuilder()

        keywordList?.forEachIndexed { index, keyword ->
            var hasKey = false
            var keyHighlight = ""
            highlightList?.forEachIndexed { _, s ->
                if (keyword.contains(s)) {
                    keyHighlight = s
                    hasKey = true
                }
            }

            val spanKeyword = if (hasKey) {
                "<font color=\"#434343\">${keyword.substring(0, keyword.indexOf(keyHighlight))}</font>" +
                        "<font color=\"#FFA144\">$keyHighlight</font>" +
                        "<font color=\"#434343\">${keyword.substring(
                                keyword.indexOf(keyHighlight) + keyHighlight.length)}</font>"
            } else {
                "<font color=\"#434343\">$keyword</font>"
            }
            sb.append(spanKeyword)
            if (index != keywordList.size - 1) {
                sb.append("<br/>")
            }
        }

        // Every <img> tag resolves to the small star-coin drawable, whatever its source. Bounds
        // are set to the intrinsic size because an ImageSpan draws and measures within the
        // drawable's bounds.
        val imageGetter = Html.ImageGetter { _ ->
            val drawable = resources.getDrawable(DrawableRes2.star_coin_small)
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            drawable
        }
        val spannable = Html.fromHtml(sb.toString(), imageGetter, null)

        // Spans can be swapped only when the parsed result is a SpannableStringBuilder; otherwise
        // the default image spans stay.
        if (spannable is SpannableStringBuilder) {
            val spans = spannable.getSpans(0, spannable.length, ImageSpan::class.java)
            spans.forEach {
                //获取当前ImageSpan的开始位置
                val start = spannable.getSpanStart(it)
                //获取当前ImageSpan的结束位置
                val end = spannable.getSpanEnd(it)
                //获取当前ImageSpan的资源
                val drawable = it.drawable
                // The replacement covers the same start and end range, so the image stays on the
                // same character but is drawn by DescentAlignedImageSpan.
                val imageSpan = DescentAlignedImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
                //重新设置DrawableImageSpan
                spannable.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                //清除原始的ImageSpan
                spannable.removeSpan(it)
            }
        }

        // tipsView is filled in getViews(), so this needs the layout to contain the tip view.
        tipsView!!.text = spannable
    }

    private fun bindClicks() {
        momentButton?.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                ClickTracker.trackClick(view)
                // Both share buttons report shared=true with their own channel; the close button
                // reports false with no channel.
                dismiss(true, ShareChannel.kWeiXinCircle)
            }
        })

        wechatButton?.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                ClickTracker.trackClick(view)
                dismiss(true, ShareChannel.kWeiXin)
            }
        })

        closeButton?.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                ClickTracker.trackClick(view)
                dismiss(false, null)
            }
        })
    }

    private fun setOnDismiss(onDismissListener: OnDismissListener) {
        this.dismissListener = onDismissListener
    }

    /**
     * Notifies the listener first, then detaches the overlay only while it is VISIBLE. An overlay
     * with any other visibility stays attached even though its listener has been told.
     */
    fun dismiss(shared: Boolean, shareChannel: ShareChannel?) {
        dismissListener?.onResult(shared, shareChannel)
        if (visibility == View.VISIBLE) {
            (parent as? ViewGroup)?.removeView(this)
        }
    }

    override fun getViews() {
        itemContainer = findViewById(IdRes.rl_item_container)
        tipsView = findViewById(IdRes.tvShareTips)
        momentButton = findViewById(IdRes.ivShareMoment)
        wechatButton = findViewById(IdRes.ivShareWechat)
        closeButton = findViewById(IdRes.ivClose)
    }

    /**
     * Clicks are bound once, at inflation; show() fills in the tip content and listener
     * afterwards.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        init()
        bindClicks()
    }

    @SuppressLint("SetTextI18n")
    private fun init() {
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only an ACTION_DOWN whose raw screen position falls inside the close button's global
        // visible rectangle dismisses. Every other touch is just swallowed.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val eventX = event.rawX.toInt()
                val eventY = event.rawY.toInt()
                val rectClose = Rect()
                closeButton!!.getGlobalVisibleRect(rectClose)
                if (rectClose.contains(eventX, eventY)) {
                    dismiss(false, null)
                }
            }
        }

        // Returning true consumes every touch, so gestures on the overlay don't fall through to
        // the activity views beneath it.
        return true
    }

    override fun getDialogContainer(): View? {
        return null
    }
}
