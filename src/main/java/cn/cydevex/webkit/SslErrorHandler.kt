package cn.cydevex.webkit

/**
 * Forwards cancel and proceed to a wrapped X5 SslErrorHandler without deciding anything itself.
 */
class SslErrorHandler(private val sslErrorHandler: com.tencent.smtt.export.external.interfaces.SslErrorHandler) : com.tencent.smtt.export.external.interfaces.SslErrorHandler {
    override fun cancel() {
        sslErrorHandler.cancel()
    }

    override fun proceed() {
        sslErrorHandler.proceed()
    }
}
