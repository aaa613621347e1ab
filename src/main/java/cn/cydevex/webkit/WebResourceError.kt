package cn.cydevex.webkit

/**
 * Subclasses X5's WebResourceError and forwards the description and error code to a wrapped
 * instance that WebViewClient supplies.
 */
class WebResourceError(private val webResourceError: com.tencent.smtt.export.external.interfaces.WebResourceError) : com.tencent.smtt.export.external.interfaces.WebResourceError() {
    override fun getDescription(): CharSequence {
        return webResourceError.getDescription()
    }

    override fun getErrorCode(): Int {
        return webResourceError.getErrorCode()
    }
}
