/*
 * Exposes a chosen subset of X5 WebSettings setters and forwards each value unchanged to the
 * wrapped settings object.
 */
package cn.cydevex.webkit

class WebSettings(private val settings: com.tencent.smtt.sdk.WebSettings) {
    /**
     * The Kotlin name spells Urls, while the X5 setter it calls spells URLs.
     */
    fun setAllowFileAccessFromFileUrls(enabled: Boolean) {
        settings.setAllowFileAccessFromFileURLs(enabled)
    }

    fun setAllowUniversalAccessFromFileUrls(enabled: Boolean) {
        settings.setAllowUniversalAccessFromFileURLs(enabled)
    }

    fun setBlockNetworkImage(enabled: Boolean) {
        settings.setBlockNetworkImage(enabled)
    }

    fun setJavaScriptEnabled(enabled: Boolean) {
        settings.setJavaScriptEnabled(enabled)
    }

    fun setMediaPlaybackRequiresUserGesture(enabled: Boolean) {
        settings.setMediaPlaybackRequiresUserGesture(enabled)
    }

    /**
     * The mode integer is passed through without a range check.
     */
    fun setMixedContentMode(mode: Int) {
        settings.setMixedContentMode(mode)
    }
}
