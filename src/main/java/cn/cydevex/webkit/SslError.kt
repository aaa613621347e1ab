/*
 * Implements X5's SslError interface by forwarding each query and addError to a wrapped X5
 * SslError, which WebViewClient passes to its RendavelWebView overload.
 */
package cn.cydevex.webkit

import android.net.http.SslCertificate

class SslError(private val sslError: com.tencent.smtt.export.external.interfaces.SslError) : com.tencent.smtt.export.external.interfaces.SslError {
    /**
     * Error codes are passed through unchanged, and no code is checked here.
     */
    override fun addError(error: Int): Boolean {
        return sslError.addError(error)
    }

    override fun getCertificate(): SslCertificate? {
        return sslError.getCertificate()
    }

    override fun getPrimaryError(): Int {
        return sslError.getPrimaryError()
    }

    override fun getUrl(): String? {
        return sslError.getUrl()
    }

    override fun hasError(error: Int): Boolean {
        return sslError.hasError(error)
    }
}
