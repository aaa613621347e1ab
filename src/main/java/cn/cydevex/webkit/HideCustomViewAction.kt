package cn.cydevex.webkit

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient

/**
 * Wraps an optional X5 custom-view callback as a Kotlin function; invoking it does nothing when
 * callback is null.
 */
class HideCustomViewAction(private val callback: IX5WebChromeClient.CustomViewCallback?) : Function0<kotlin.Unit> {
    fun hideCustomView() {
        callback?.onCustomViewHidden()
    }

    override fun invoke() {
        hideCustomView()
    }
}
