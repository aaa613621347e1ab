/*
 * A TextView that turns URLs, and optionally phone numbers, into clickable spans through SpanUtils
 * and routes taps on them. Tapping a phone number opens the call page and reports an analytics
 * event, while tapping any other link opens the webview route unless a per-user gray flag disables
 * it. A flag tracks whether a long click happened during the current gesture, so the span click
 * that follows a long press is consumed instead of navigating. ACTION_DOWN clears the flag,
 * performLongClick sets it, and SpanClickListener reads and clears it.
 */
package com.rendavel.chat.widgets

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import cn.cydevex.gray.FunctionGray
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.span.RendaVelSpan
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.utils.Util

@SuppressLint("AppCompatCustomView")
class LinkTextView : TextView {
    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0
    )

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        // Clickable spans only receive taps when LinkMovementMethod is installed; without it the
        // linkified text would not react to taps.
        movementMethod = LinkMovementMethod.getInstance()
    }

    private var isLongClickPerformed = false
    override fun performLongClick(): Boolean {
        isLongClickPerformed = true
        return super.performLongClick()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The flag is cleared at the start of every gesture, so a long press from an earlier
        // gesture cannot swallow this tap.
        if (event?.actionMasked == MotionEvent.ACTION_DOWN) {
            isLongClickPerformed = false
        }
        return super.onTouchEvent(event)
    }

    fun setHtmlText(htmlText: String){
        // Links created from HTML anchors are plain URL spans, so they do not pass through
        // SpanClickListener or the long-press check.
        text = Html.fromHtml(htmlText, Html.FROM_HTML_MODE_COMPACT)
    }

    /**
     * spanPhone picks the linkifier, and each call attaches a fresh SpanClickListener.
     */
    fun setText(text: String, spanPhone: Boolean) {
        if (spanPhone) {
            this.text = SpanUtils.linkifyUrlsAndPhones(
                context,
                text,
                SpanClickListener()
            )
        } else {
            this.text = SpanUtils.linkifyUrls(
                context,
                text,
                SpanClickListener()
            )
        }
    }

    private inner class SpanClickListener : RendaVelSpan.RendaVelSpanClickListener {
        override fun onClick(widget: View?, type: SpanUtils.SpanContentType?, url: String?) {
            // Only the one span click that follows a long press is dropped, because the flag is
            // cleared as it is consumed.
            if (isLongClickPerformed) {
                isLongClickPerformed = false
            } else {
                if (type === SpanUtils.SpanContentType.PHONE) {
                    val param = Param()
                    param.put("number", url)
                    // This cast requires the view's context to be an Activity.
                    RouterConstants.openUrl(
                        context as Activity, "/base/call/mobilephone",
                        param
                    )
                    // Inside this inner class, text is the view's displayed text, and a null url
                    // is reported as the string "null".
                    UMAnalyticsHelper.reportEvent(
                        context, false, 2,
                        Util.toMap(
                            "Phone", url.toString(), "content", text.toString(),
                            "third_party_analytics_name", "Appointment会话_点击消息中电话号码"
                        )
                    ,"4.2_A3550293_page.2_Default_area.2_A3370174_ele")
                } else {
                    // The flag key joins the current user id with a fixed suffix, and the default
                    // of false means links open unless the flag is set.
                    if (!FunctionGray.getBoolean(
                            "${AccountImpl.getImpl().getUserId()}_disable_link_url",
                            false
                        )
                    ) {
                        ARouter.getInstance().build("/webview/web/webview")
                            .withString("url", url).navigation()
                    }
                }
            }
        }
    }
}
