package cn.cydevex.webkit

import android.content.Intent

/**
 * Adapts an X5 FileChooserParams by subclassing the same X5 type and forwarding createIntent and
 * every getter to the wrapped instance. Values come straight from the wrapped params, and nothing
 * is cached here.
 */
class FileChooserParams(private val params: com.tencent.smtt.sdk.WebChromeClient.FileChooserParams) : com.tencent.smtt.sdk.WebChromeClient.FileChooserParams() {
    override fun createIntent(): Intent {
        return params.createIntent()
    }

    override fun getAcceptTypes(): Array<String?> {
        return params.getAcceptTypes()
    }

    override fun getFilenameHint(): String {
        return params.getFilenameHint()
    }

    override fun getMode(): Int {
        return params.getMode()
    }

    override fun getTitle(): CharSequence {
        return params.getTitle()
    }

    override fun isCaptureEnabled(): Boolean {
        return params.isCaptureEnabled()
    }
}
