package cn.cydevex.webkit

import com.tencent.smtt.sdk.WebView

/**
 * Subclasses X5's HitTestResult and forwards the extra string and the type to a wrapped instance.
 */
class HitTestResult(private val result: WebView.HitTestResult) : WebView.HitTestResult() {
    override fun getExtra(): String? {
        return result.getExtra()
    }

    override fun getType(): Int {
        return result.getType()
    }
}
