/*
 * Text view whose URLs become clickable spans that open an in-app web page, unless the touch was a
 * long click.
 */
package cn.obvalia.talk.module.message.widgets

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import cn.obvalia.talk.module.web.WebViewActivity
import cn.obvalia.talk.module.web.WebViewOption
import com.obvalia.talk.baseui.utils.span.LinkSpan
import com.obvalia.talk.baseui.utils.span.SpanStyler

class LinkTextView : TextView {
    // Set by a long click so that the click which follows it does not open the link
    private var longClicked = false

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        // Every constructor path ends here, and LinkMovementMethod is what lets the spans receive
        // taps.
        movementMethod = LinkMovementMethod.getInstance()
    }

    override fun performLongClick(): Boolean {
        longClicked = true
        return super.performLongClick()
    }

    /**
     * Kotlin picks this overload for String arguments, so only those are linkified; other
     * CharSequence values go to the inherited setText unchanged.
     */
    fun setText(text: String) {
        setText(SpanStyler.linkify(context, text, object : LinkSpan.OnSpanClickListener {
            override fun onClick(view: View, string: String) {
                // A long click is also followed by a span click. The flag swallows that one click
                // and is reset, so the next tap opens normally.
                if (!longClicked) {
                    WebViewActivity.open(view.context, WebViewOption(string))
                } else {
                    longClicked = false
                }
            }
        }))
    }

}
