/*
 * Subclasses X5's WebResourceResponse and forwards every getter and setter to a wrapped response,
 * so this wrapper keeps no state of its own. WebViewClient builds one for each HTTP error it hands
 * to the RendavelWebView overload.
 */
package cn.cydevex.webkit

import java.io.InputStream

class WebResourceResponse(private val response: com.tencent.smtt.export.external.interfaces.WebResourceResponse) : com.tencent.smtt.export.external.interfaces.WebResourceResponse() {
    /**
     * The stream comes from the wrapped response, so reading it here also consumes it for any
     * other holder of that response.
     */
    override fun getData(): InputStream {
        return response.getData()
    }

    override fun getEncoding(): String? {
        return response.getEncoding()
    }

    override fun getMimeType(): String? {
        return response.getMimeType();
    }

    override fun getReasonPhrase(): String {
        return response.getReasonPhrase()
    }

    override fun getResponseHeaders(): MutableMap<String, String> {
        return response.getResponseHeaders()
    }

    override fun getStatusCode(): Int {
        return response.getStatusCode()
    }

    /**
     * Each setter writes into the wrapped response, so the change shows up wherever that response
     * is shared.
     */
    override fun setData(stream: InputStream?) {
        response.setData(stream)
    }

    override fun setEncoding(encoding: String?) {
        response.setEncoding(encoding)
    }

    override fun setMimeType(mimeType: String?) {
        response.setMimeType(mimeType)
    }

    override fun setResponseHeaders(headers: MutableMap<String, String>?) {
        response.setResponseHeaders(headers)
    }

    /**
     * Status code and reason phrase are set together in one forwarded call, with no checks here.
     */
    override fun setStatusCodeAndReasonPhrase(statusCode: Int, reasonPhrase: String?) {
        response.setStatusCodeAndReasonPhrase(statusCode, reasonPhrase)
    }
}
