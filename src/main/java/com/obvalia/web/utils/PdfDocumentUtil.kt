/*
 * Downloads a PDF for a given web view into a cache file named after the URL's SHA-256 hash,
 * checks its "%PDF-" header and shows it in a PdfRendererView that takes the place of the web
 * content. At most one request per web view is registered in `requests`, and every access happens
 * under `requestLock`. Each request carries an increasing id, so a callback from a replaced or
 * cancelled request sees that it is no longer current and does nothing. Control flows from
 * downloadPdfDocument through beginRequest, then either straight to loadPdf from cache or through
 * a download to onDownloadFinished and then loadPdf. Any failure ends in failRequest. After a
 * successful download or cache hit, the cache directory is trimmed to the newest five PDFs and at
 * most 50 MB.
 */
package com.obvalia.web.utils

import android.content.Context
import android.view.ViewGroup
import cn.cydevex.ui.widget.XCProgressHUD
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.CacheConfig
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.utils.storage.AppStoragePaths
import com.obvalia.web.RendaVelWebView
import com.obvalia.web.PdfRendererView
import com.obvalia.web.component.WebActivityOwner
import java.io.File
import java.net.URI
import java.security.MessageDigest
import java.util.Locale
import java.util.WeakHashMap

object PdfDocumentUtil {

    /**
     * The id tells apart successive requests made by the same web view. `task` is set only once a
     * download starts and is cleared when it finishes, so a later cancel does not touch a
     * completed task.
     */
    private class PdfRequest(
        val id: Long,
        val url: String,
        val file: File,
        var task: HttpTask? = null
    )

    /**
     * The web view is held as a weak key, so once a web view is no longer referenced its entry can
     * disappear without an explicit cancel.
     */
    private val requests = WeakHashMap<RendaVelWebView, PdfRequest>()

    private val requestLock = Any()

    /**
     * Incremented only inside `requestLock`, so ids never repeat.
     */
    private var nextRequestId = 0L

    private val PDF_CACHE_PREFIX = "pdf_"
    private val PDF_SUFFIX = ".pdf"
    private val MAX_CACHED_PDF_FILES = 5
    /**
     * 50 × 1024 × 1024 = 52,428,800 bytes.
     */
    private val MAX_CACHED_PDF_BYTES = 50L * 1024L * 1024L

    fun isUrlPdf(url: String?, mimeType: String? = null, contentDisposition: String? = null): Boolean {
        if (url.isNullOrBlank() && mimeType.isNullOrBlank() && contentDisposition.isNullOrBlank()) {
            return false
        }
        val path = url?.let { runCatching { URI(it).path }.getOrNull() }.orEmpty()
        val cleanMimeType = mimeType?.substringBefore(';')?.trim()
        val pathMatch = path.endsWith(PDF_SUFFIX, ignoreCase = true)
        val mimeMatch = cleanMimeType.equals("application/pdf", ignoreCase = true)
        val dispositionMatch = contentDisposition?.contains(PDF_SUFFIX, ignoreCase = true) == true
        return pathMatch || mimeMatch || dispositionMatch
    }

    /**
     * Compares the given URL to the registered request's URL by exact string equality.
     */
    fun isPdfRequestActive(webView: RendaVelWebView, url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        return synchronized(requestLock) {
            requests[webView]?.url == url
        }
    }

    /**
     * The entry is removed before the task is cancelled, so any callback that arrives afterwards
     * finds the request is no longer current and ignores it.
     */
    @JvmOverloads
    fun cancelPdfRequest(webView: RendaVelWebView, dismissProgress: Boolean = true) {
        val request = synchronized(requestLock) {
            requests.remove(webView)
        }
        request?.task?.cancel()
        request?.let { cleanupDownloadFiles(it.file) }
        if (dismissProgress) dismissProgress(webView)
    }

    fun downloadPdfDocument(context: Context, webView: RendaVelWebView, url: String) {
        if (url.isBlank()) return
        val file = cacheFile(context, url)
        // A null result means this web view is already fetching the same URL, so the call does
        // nothing.
        val request = beginRequest(webView, url, file) ?: return

        showProgress(webView)
        // 缓存中已有有效 PDF 时直接加载
        if (isValidPdfFile(file)) {
            file.setLastModified(System.currentTimeMillis())
            trimPdfCache(file.parentFile, protectedFile = file)
            loadPdf(context, webView, request)
            return
        }

        // Another web view may be downloading the same URL into the same cache file, so leftovers
        // are removed only when no other request uses that file.
        if (!isFileInUse(file, request.id)) cleanupDownloadFiles(file)
        // Prefers the attached activity as the lifecycle owner for the download and falls back to
        // the passed context.
        val downloadContext = WebActivityOwner.fromAttached(webView) ?: context
        request.task = HttpTaskBuilder(url)
            .setOperation(HttpTaskBuilder.OPERATION_DOWNLOAD)
            .setFilePath(file.absolutePath)
            .setCacheConfig(CacheConfig(openCache = false))
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(downloadContext))
            .setListener { task ->
                onDownloadFinished(context, webView, request, task)
            }
            .execute()
    }

    // 同一 WebView 已在请求相同 url 时返回 null；否则登记新请求并取消被替换的旧请求
    private fun beginRequest(webView: RendaVelWebView, url: String, file: File): PdfRequest? {
        val replacedRequest: PdfRequest?
        val newRequest = synchronized(requestLock) {
            val current = requests[webView]
            // This `return` exits beginRequest itself, because synchronized is inline.
            if (current?.url == url) return null
            replacedRequest = current
            PdfRequest(
                id = ++nextRequestId,
                url = url,
                file = file
            ).also { requests[webView] = it }
        }
        // The old task is cancelled outside the lock, so the lock is not held during the cancel
        // call.
        replacedRequest?.let {
            it.task?.cancel()
            cleanupDownloadFiles(it.file)
        }
        return newRequest
    }

    private fun onDownloadFinished(
        context: Context,
        webView: RendaVelWebView,
        request: PdfRequest,
        task: HttpTask?
    ) {
        // This is a stale result; the file is kept if another registered request still points at
        // it.
        if (!isCurrentRequest(webView, request)) {
            if (!isFileInUse(request.file, request.id)) cleanupDownloadFiles(request.file)
            return
        }
        request.task = null
        val httpResult = task?.result
        if (httpResult?.success == true && isValidPdfFile(request.file)) {
            trimPdfCache(request.file.parentFile, protectedFile = request.file)
            loadPdf(context, webView, request)
        } else {
            failRequest(webView, request, deleteFile = true)
        }
    }

    private fun loadPdf(context: Context, webView: RendaVelWebView, request: PdfRequest) {
        if (!isCurrentRequest(webView, request)) {
            failRequest(webView, request, deleteFile = false)
            return
        }
        // The renderer view is only added while an activity is attached; otherwise the request is
        // ended but the downloaded file is kept.
        val dialogContext = WebActivityOwner.fromAttached(webView)
        if (dialogContext == null) {
            failRequest(webView, request, deleteFile = false)
            return
        }

        val pdfRendererView = getPdfRendererView(context, webView, request)
        // The load may fail after replacePdfView has run, so the view is removed again, but only
        // if this request is still current.
        pdfRendererView.setOnLoadErrorListener {
            if (!isCurrentRequest(webView, request)) return@setOnLoadErrorListener
            webView.removePdfView(pdfRendererView)
            failRequest(webView, request, deleteFile = true)
        }
        val loaded = pdfRendererView.loadFromFile(request.file)
        if (!loaded) {
            // The renderer is released here because it was never added to the web view.
            pdfRendererView.release()
            failRequest(webView, request, deleteFile = true)
            return
        }

        webView.replacePdfView(pdfRendererView)
    }

    private fun getPdfRendererView(
        context: Context,
        webView: RendaVelWebView,
        request: PdfRequest
    ): PdfRendererView {
        return PdfRendererView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // The progress indicator is dismissed only when rendering completes, not when the
            // download finishes.
            setOnLoadCompleteListener {
                if (isCurrentRequest(webView, request)) dismissProgress(webView)
            }
        }
    }

    private fun failRequest(
        webView: RendaVelWebView,
        request: PdfRequest,
        deleteFile: Boolean
    ) {
        if (!isCurrentRequest(webView, request)) return
        synchronized(requestLock) {
            // The id is checked again inside the lock in case another request was registered after
            // the check above.
            if (requests[webView]?.id == request.id) {
                requests.remove(webView)
            }
        }
        request.task?.cancel()
        request.task = null
        if (deleteFile) cleanupDownloadFiles(request.file)
        dismissProgress(webView)
    }

    private fun isCurrentRequest(webView: RendaVelWebView, request: PdfRequest): Boolean {
        return synchronized(requestLock) {
            requests[webView]?.id == request.id
        }
    }

    // 其他登记中的请求是否使用同一文件
    private fun isFileInUse(file: File, exceptId: Long): Boolean {
        return synchronized(requestLock) {
            requests.values.any { it.id != exceptId && it.file.absolutePath == file.absolutePath }
        }
    }

    // 通过文件头 "%PDF-" 判断是否为有效 PDF
    private fun isValidPdfFile(file: File): Boolean {
        // A file shorter than the 5-byte "%PDF-" header cannot be valid.
        if (!file.isFile || file.length() < 5L) return false
        return runCatching {
            file.inputStream().use { input ->
                val header = ByteArray(5)
                // A single read that returns fewer than 5 bytes also counts as invalid, as does
                // any IO exception.
                input.read(header) == header.size &&
                        String(header, Charsets.US_ASCII) == "%PDF-"
            }
        }.getOrDefault(false)
    }

    private fun cacheFile(context: Context, url: String): File {
        // Uses the app's file cache root if there is one, otherwise the context's cache directory.
        val cacheDir = AppStoragePaths.fileCacheRootDir()?.let(::File) ?: context.cacheDir
        if (!cacheDir.exists()) cacheDir.mkdirs()
        val hash = sha256(url)
        return File(cacheDir, PDF_CACHE_PREFIX + hash + PDF_SUFFIX)
    }

    private fun sha256(value: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray())
        // Each byte is written as two lowercase hex digits, so the name part is 64 characters.
        return digest.joinToString("") { "%02x".format(Locale.US, it.toInt() and 0xff) }
    }

    // 删除无效的目标文件及其下载临时文件
    private fun cleanupDownloadFiles(file: File) {
        if (!isValidPdfFile(file)) {
            file.delete()
        }
        file.parentFile?.listFiles { _, name ->
            name.startsWith(file.name + ".tmp.")
        }?.forEach { tempFile ->
            tempFile.delete()
        }
    }

    // 按最近修改时间保留有限数量和总大小的缓存 PDF，protectedFile 始终保留
    private fun trimPdfCache(cacheDir: File?, protectedFile: File) {
        if (cacheDir == null || !cacheDir.isDirectory) return
        // Newest files are kept first. For example, with six 5 MB files the five newest are kept
        // and the sixth is deleted. With files of 30 MB and then 25 MB, the 25 MB one is deleted
        // because 55 MB is over the limit. The protected file is always kept, and its size counts
        // toward the limit for files older than it.
        val pdfFiles = cacheDir.listFiles { _, name ->
            name.startsWith(PDF_CACHE_PREFIX) && name.endsWith(PDF_SUFFIX, ignoreCase = true)
        }?.sortedByDescending { it.lastModified() } ?: emptyList()
        var consumedBytes = 0L
        val acceptedFiles = HashSet<String>()
        pdfFiles.forEach { file ->
            if (file.absolutePath == protectedFile.absolutePath) {
                acceptedFiles.add(file.absolutePath)
                consumedBytes += file.length()
                return@forEach
            }
            val keepByCount = acceptedFiles.size < MAX_CACHED_PDF_FILES
            val keepByBytes = consumedBytes + file.length() <= MAX_CACHED_PDF_BYTES
            if (keepByCount && keepByBytes) {
                acceptedFiles.add(file.absolutePath)
                consumedBytes += file.length()
            } else {
                file.delete()
            }
        }
    }

    private fun showProgress(webView: RendaVelWebView) {
        // No progress indicator is shown unless an activity is attached.
        WebActivityOwner.fromAttached(webView)?.let { XCProgressHUD.show(it) }
    }

    private fun dismissProgress(webView: RendaVelWebView) {
        // Looks up the activity with `from` rather than `fromAttached`.
        WebActivityOwner.from(webView)?.let { XCProgressHUD.dismiss(it) }
    }
}
