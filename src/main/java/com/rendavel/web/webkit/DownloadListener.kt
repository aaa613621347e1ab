/*
 * Callback invoked when a download starts, receiving nullable request details and a length.
 */
package com.rendavel.web.webkit

interface DownloadListener {
    fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimeType: String?,
        contentLength: Long
    )
}
