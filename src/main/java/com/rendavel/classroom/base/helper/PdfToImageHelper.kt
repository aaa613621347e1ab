package com.rendavel.classroom.base.helper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream

/**
 * Picks a PDF for the classroom page and turns its pages into pictures (PNG files in the app's
 * cache), off the main thread; a PDF given by a web address is handed on as that address.
 */
object PdfToImageHelper {

    interface ConvertCallback {
        /** The PDF is at a web address: it goes to the page as is (index 0). */
        fun onUrlResult(index: Int, url: String)

        fun onImageResult(result: PdfToImageResult)
    }

    /** The pages as pictures, in order; empty when the PDF could not be read. */
    class PdfToImageResult(val pages: List<Page>) {
        class Page(val path: String, val width: Int, val height: Int)
    }

    @JvmStatic
    fun selectPdf(activity: Activity, requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType("application/pdf")
            .addCategory(Intent.CATEGORY_OPENABLE)
        activity.startActivityForResult(Intent.createChooser(intent, null), requestCode)
    }

    /**
     * Handles the picker's answer for expectedCode (false for other codes). A cancelled pick
     * answers an empty result.
     */
    @JvmStatic
    fun handleActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        expectedCode: Int,
        callback: ConvertCallback
    ): Boolean {
        if (requestCode != expectedCode) {
            return false
        }
        val uri = data?.data
        if (resultCode != Activity.RESULT_OK || uri == null) {
            callback.onImageResult(PdfToImageResult(emptyList()))
            return true
        }
        if (uri.scheme == "http" || uri.scheme == "https") {
            callback.onUrlResult(0, uri.toString())
            return true
        }
        val context = activity.applicationContext
        Thread {
            val pages = ArrayList<PdfToImageResult.Page>()
            try {
                context.contentResolver.openFileDescriptor(uri, "r")?.use { descriptor ->
                    render(descriptor, File(context.cacheDir, "classroom_pdf_" + System.currentTimeMillis()), pages)
                }
            } catch (e: Exception) {
                pages.clear()
            }
            activity.runOnUiThread { callback.onImageResult(PdfToImageResult(pages)) }
        }.start()
        return true
    }

    private fun render(descriptor: ParcelFileDescriptor, dir: File, pages: MutableList<PdfToImageResult.Page>) {
        dir.mkdirs()
        PdfRenderer(descriptor).use { renderer ->
            for (i in 0 until renderer.pageCount) {
                renderer.openPage(i).use { page ->
                    val bitmap = Bitmap.createBitmap(page.width * 2, page.height * 2, Bitmap.Config.ARGB_8888)
                    bitmap.eraseColor(Color.WHITE)
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    val file = File(dir, "page_$i.png")
                    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    pages.add(PdfToImageResult.Page(file.absolutePath, bitmap.width, bitmap.height))
                    bitmap.recycle()
                }
            }
        }
    }

    /** The pages as the page reads them: each with its "path", "width" and "height". */
    @JvmStatic
    fun toJson(result: PdfToImageResult): JSONArray {
        val array = JSONArray()
        for (page in result.pages) {
            array.put(JSONObject().put("path", page.path).put("width", page.width).put("height", page.height))
        }
        return array
    }
}
