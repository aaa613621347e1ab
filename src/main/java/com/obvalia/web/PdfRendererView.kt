package com.obvalia.web

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import java.io.File

/**
 * Shows a PDF file's pages one under another, each drawn at the view's (or the screen's) width
 * by the platform PdfRenderer. Pages are drawn after loadFromFile, on the main thread: a page
 * that can't be drawn reports a load error, and the last page drawn reports load complete.
 */
class PdfRendererView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ScrollView(context, attrs) {
    private val pages = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private var renderer: PdfRenderer? = null
    private var descriptor: ParcelFileDescriptor? = null
    private var onLoadError: (() -> Unit)? = null
    private var onLoadComplete: (() -> Unit)? = null

    init {
        setBackgroundColor(Color.WHITE)
        addView(pages)
    }

    fun setOnLoadErrorListener(listener: () -> Unit) {
        onLoadError = listener
    }

    fun setOnLoadCompleteListener(listener: () -> Unit) {
        onLoadComplete = listener
    }

    /**
     * Opens file; false when it is no readable PDF.
     */
    fun loadFromFile(file: File): Boolean {
        release()
        return try {
            val fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            descriptor = fd
            renderer = PdfRenderer(fd)
            post { renderPages() }
            true
        } catch (e: Exception) {
            release()
            false
        }
    }

    private fun renderPages() {
        val pdf = renderer ?: return
        val width = if (width > 0) width else resources.displayMetrics.widthPixels
        try {
            for (index in 0 until pdf.pageCount) {
                pdf.openPage(index).use { page ->
                    val height = width * page.height / page.width.coerceAtLeast(1)
                    val bitmap = Bitmap.createBitmap(width, height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                    bitmap.eraseColor(Color.WHITE)
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    pages.addView(ImageView(context).apply {
                        adjustViewBounds = true
                        setImageBitmap(bitmap)
                    })
                }
            }
        } catch (e: Exception) {
            onLoadError?.invoke()
            return
        } catch (e: OutOfMemoryError) {
            pages.removeAllViews()
            onLoadError?.invoke()
            return
        }
        onLoadComplete?.invoke()
    }

    /**
     * Closes the file and drops the drawn pages.
     */
    fun release() {
        pages.removeAllViews()
        runCatching { renderer?.close() }
        runCatching { descriptor?.close() }
        renderer = null
        descriptor = null
    }
}
