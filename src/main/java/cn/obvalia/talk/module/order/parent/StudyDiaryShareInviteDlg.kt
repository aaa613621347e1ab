/*
 * Shows an in-window share invitation overlay that tells the user how many coins sharing earns and
 * offers two share channels plus a close action. show finds an existing overlay in the activity's
 * decor view by id or inflates and adds one, then fills the coin count and tip lines and stores
 * the dismiss listener. Tips become colored HTML with one keyword per line highlighted; any img
 * tag renders as a fixed coin image drawn through CenteredImageSpan. The share buttons, the close
 * button and a press on the close area all route through dismiss, which reports the result to the
 * listener and detaches the view.
 */
package cn.obvalia.talk.module.order.parent

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.ui.res.R
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import com.obvalia.talk.baseui.dialog.BaseDialog
import lib.share.model.ShareChannel

class StudyDiaryShareInviteDlg(context: Context, attrs: AttributeSet?) :
    BaseDialog(context, attrs) {

    /**
     * Set only when show calls setOnDismiss; a dismiss before that detaches the view without
     * reporting anything.
     */
    private var dismissListener: OnDismissListener? = null


    @SuppressLint("SetTextI18n")
    private fun renderShareTips(i: Int, str: List<String>?, keyWords: List<String>?) {
        // The count is shown with a leading plus, so 5 becomes "+5"; coinCountView comes from
        // getViews, which must have run first.
        coinCountView!!.text = "+$i"
        val stringBuffer = StringBuffer()
        if (str != null) {
            for (index in str.indices) {
                if (keyWords != null) {
                    var keyWordTemp = ""
                    var isContainer = false
                    // Every keyword is checked, so when several occur in one line the last
                    // matching one in the list is the one highlighted.
                    for (keyIndex in keyWords.indices) {
                        if (str[index].contains(keyWords[keyIndex])) {
                            keyWordTemp = keyWords[keyIndex]
                            isContainer = true
                        }
                    }
                    // Only the first occurrence of the chosen keyword is colored; later repeats
                    // stay in the trailing gray run.
                    if (isContainer) {
                        //关键词在第几个字
                        stringBuffer.append("<font color=\"#434343\">").append(
                            str[index].substring(
                                0,
                                str[index].indexOf(keyWordTemp)
                            )
                        ).append("</font>")
                            .append("<font color=\"#ff4747\">")
                            .append(keyWordTemp)
                            .append("</font>")
                            .append("<font color=\"#434343\">")
                            .append(
                                str[index].substring(
                                    keyWordTemp.length + str[index].indexOf(
                                        keyWordTemp
                                    )
                                )
                            )
                    } else {
                        stringBuffer.append("<font color=\"" + "#434343" + "\">" +
                                str[index] + "</font>")
                    }

                } else {
                    stringBuffer.append("<font color=\"" + "#434343" + "\">" +
                            str[index] + "</font>")
                }
                // No break follows the last line, so n lines are joined by n-1 <br/> tags.
                if (index != str.size - 1) {
                    stringBuffer.append("<br/>")
                }
            }
        }
        val shareTips = stringBuffer.toString()

        // Every img tag in the tip HTML gets the same star coin drawable, whatever its source,
        // bounded to the drawable's intrinsic width and height.
        val text = Html.fromHtml(shareTips, object : Html.ImageGetter {
            override fun getDrawable(arg0: String): Drawable? {
                var id = R.drawable.star_coin_small
                val drawable = this@StudyDiaryShareInviteDlg.resources.getDrawable(id)
                drawable!!.setBounds(
                    0,
                    0,
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight
                )
                return drawable
            }
        }, null)
        // Each plain ImageSpan is swapped for a CenteredImageSpan over the same range so the coin
        // icon uses that class's vertical placement; the swap only happens when fromHtml returns a
        // SpannableStringBuilder.
        if (text is SpannableStringBuilder) {
            val spans = text.getSpans(0, text.length, ImageSpan::class.java)
            for (span: ImageSpan in spans) {
                val start = text.getSpanStart(span)
                val end = text.getSpanEnd(span)
                val drawable = span.drawable
                val mImageSpan = CenteredImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
                text.setSpan(mImageSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                text.removeSpan(span)
            }
        }
        shareTipsView!!.text = text
    }

    private var closeButton: ImageView? = null
    private var contentLayout: View? = null
    private var momentButton: ImageView? = null
    private var wechatButton: ImageView? = null
    private var coinCountView: TextView? = null
    private var shareTipsView: TextView? = null

    /**
     * Share buttons report true with their channel; close reports false with no channel. A button
     * that was not found gets no listener.
     */
    private fun bindClickListeners() {
        momentButton?.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                // Tracking runs before dismiss, so the click is recorded even though the view is
                // removed right after.
                ClickTracker.trackClick(view)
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

    private fun setOnDismiss(onDismiss: OnDismissListener) {
        dismissListener = onDismiss
    }

    /**
     * The listener is notified first and is not cleared, so a second dismiss notifies it again;
     * the overlay then removes itself from its parent only while visible.
     */
    fun dismiss(shared: Boolean, channel: ShareChannel?) {
        dismissListener?.let {
            it.onDismiss(shared, channel)
        }

        if (visibility == View.VISIBLE) {
            (parent as? ViewGroup)?.removeView(this)
        }
    }

    override fun getViews() {
        contentLayout = findViewById(R.id.rl_item_container)
        coinCountView = findViewById(R.id.tvCoinCont)
        shareTipsView = findViewById(R.id.tvShareTips)
        momentButton = findViewById(R.id.ivShareMoment)
        wechatButton = findViewById(R.id.ivShareWechat)
        closeButton = findViewById(R.id.ivClose)
    }

    override fun getDialogContainer(): View? {
        return null
    }

    /**
     * Listeners are bound once after inflation; because show reuses an existing overlay, repeated
     * shows do not add them again.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        setupText()
        bindClickListeners()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val rect = Rect()
            val x = event.rawX.toInt()
            val y = event.rawY.toInt()
            closeButton!!.getGlobalVisibleRect(rect)
            if (rect.contains(x, y)) {
                dismiss(false, null)
            }
        }
        return true
    }

    @SuppressLint("SetTextI18n")
    private fun setupText() {

    }


    companion object {
        fun show(
            activity: Activity,
            coinCount: Int,
            tips: List<String>?,
            keyWords: List<String>?,
            onDismiss: OnDismissListener
        ): StudyDiaryShareInviteDlg {
            val inflater = LayoutInflater.from(activity)
            val window = activity.window
            val layout = window.decorView as FrameLayout

            // Looking up by id first means repeated calls reuse one overlay: its tips are
            // re-rendered and its listener replaced instead of stacking new views.
            var view = layout.findViewById<StudyDiaryShareInviteDlg>(R.id.view_study_diary_share_invite)
            if (null == view) {
                // Inflated against the decor view for its layout params but attached separately;
                // addView appends it last, so it draws above the existing window content.
                view = inflater.inflate(
                    R.layout.parent_dlg_study_diary_share_invite,
                    layout,
                    false
                ) as StudyDiaryShareInviteDlg
                layout.addView(view)
            }
            view.renderShareTips(coinCount, tips, keyWords)
            view.setOnDismiss(onDismiss)
            return view
        }

        /**
         * Builds the same line-by-line HTML as renderShareTips, but with caller-chosen colors and
         * the highlighted keyword wrapped in <big>; it only returns the string and touches no
         * view. For example, strings ["a", "b"] with null keywords and color c give two font runs
         * in color c joined by one <br/>.
         */
        fun buildHighlightHtml(
            strings: List<String>?,
            keyWords: List<String>?, literalsColor: String, keyWordsColor: String

        ): String {
            val stringBuffer = StringBuffer()
            if (strings != null) {
                for (index in strings.indices) {
                    if (keyWords != null) {
                        var keyWordTemp = ""
                        var isContainer = false
                        // As in renderShareTips, the last listed keyword found in a line is the
                        // one highlighted.
                        for (keyIndex in keyWords.indices) {
                            if (strings[index].contains(keyWords[keyIndex])) {
                                keyWordTemp = keyWords[keyIndex]
                                isContainer = true
                            }
                        }
                        if (isContainer) {
                            //关键词在第几个字
                            stringBuffer.append("<font color=\"").append(literalsColor)
                                .append("\">")
                                .append(
                                    strings[index].substring(
                                        0,
                                        strings[index].indexOf(keyWordTemp)
                                    )
                                )
                                .append("</font>")
                                //设置字体大小相关
                                .append("<big><font color=\"")
                                .append(keyWordsColor)
                                .append("\">")
                                .append(keyWordTemp)
                                .append("</font></big>")
                                .append("<font color=\"").append(literalsColor).append("\">")
                                .append(
                                    strings[index].substring(
                                        keyWordTemp.length + strings[index].indexOf(
                                            keyWordTemp
                                        )
                                    )
                                )
                        } else {
                            stringBuffer.append("<font color=\"" + literalsColor + "\">" +
                                    strings[index] + "</font>")
                        }

                    } else {
                        stringBuffer.append("<font color=\"" + literalsColor + "\">" +
                                strings[index] + "</font>")
                    }
                    if (index != strings.size - 1) {
                        stringBuffer.append("<br/>")
                    }
                }
            }
            val htmlString = stringBuffer.toString()
            return htmlString
        }
    }

    interface OnDismissListener {
        fun onDismiss(shared: Boolean, channel: ShareChannel?)
    }


    /**
     * Draws the span's drawable with its bottom on the bottom of the line, raised by the font
     * descent in baseline mode.
     */
    class CenteredImageSpan(b: Drawable, verticalAlignment: Int) :
        ImageSpan(b, verticalAlignment) {
        override fun draw(
            canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float,
            top: Int, y: Int, bottom: Int, paint: Paint
        ) {
            // "this" here is the ImageSpan object.
            val b: Drawable = drawable
            canvas.save()
            // Offset that puts the drawable's bottom on the line bottom; for bottom 60 and a
            // drawable bounds bottom of 40 it is 20.
            val transY =
                bottom - b.bounds.bottom
            // In baseline mode the drawable is raised by the paint's descent once any character of
            // the whole text, not just this span's range, is a letter or digit; with descent 8 the
            // example above translates by 12. Text with no letter or digit falls through to plain
            // line-bottom placement.
            if (mVerticalAlignment == ALIGN_BASELINE) {
                for (i in 0 until text.length) if (Character.isLetterOrDigit(text[i])) { //匹配字母或数字
                    val bottom = paint.fontMetricsInt.descent //获取当前画笔下的descent
                    canvas.translate(x, (transY - bottom).toFloat())
                    b.draw(canvas)
                    // Save and restore are paired on both exit paths, so the translation does not
                    // carry into later drawing on this canvas.
                    canvas.restore()
                    return
                }
            }
            canvas.translate(x, transY.toFloat()) //平移画布到当前绘制位置的下边
            b.draw(canvas)
            canvas.restore()
        }
    }
}
