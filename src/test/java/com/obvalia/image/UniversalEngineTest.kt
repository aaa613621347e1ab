package com.obvalia.image

import android.graphics.Bitmap
import android.os.Looper
import com.obvalia.image.imageloader.ImageLoadEngineCallback
import com.obvalia.image.imageloader.ImageLoadUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UniversalEngineTest {

    /**
     * Filled only by onLoadFailed, so a successful load adds nothing here; the last assertion
     * expects exactly one entry.
     */
    private val failures = mutableListOf<Pair<Int, String?>>()

    /**
     * Polls for up to ten seconds. Each pass idles the Robolectric main looper so callbacks posted
     * there run, then sleeps 10 ms. On timeout it returns quietly and leaves the assertions to
     * fail.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun theDefaultEngineLoadsAndReportsFailures() {
        val context = RuntimeEnvironment.getApplication()
        ImageLoadUtil.init(context, callback = object : ImageLoadEngineCallback {
            override fun onLoadSuccess(engineType: Int, imageUrl: String?, imageSize: Int, loadTime: Int) {}

            override fun onLoadFailed(engineType: Int, imageUrl: String?, errorMessage: String?) {
                failures.add(engineType to imageUrl)
            }
        })
        val loader = ImageLoadUtil.getInstance()
        assertEquals("com.obvalia.loader.universal.ImageLoaderImpl", loader.javaClass.name)

        val file = File(context.filesDir, "photo.png")
        // Writes a real PNG so the loader has a file it can decode; its width of 12 is what the
        // loaded bitmap is checked against.
        file.outputStream().use { Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val results = mutableListOf<Triple<Boolean, Bitmap?, String?>>()
        loader.loadImage("file://${file.path}") { success, bitmap, url -> results.add(Triple(success, bitmap, url)) }
        loader.loadImage("file://${file.path}.missing") { success, bitmap, url -> results.add(Triple(success, bitmap, url)) }
        waitFor { results.size == 2 }

        // The two loads may finish in either order, so the successful one is picked by its flag
        // rather than by its position.
        val loaded = results.first { it.first }
        assertEquals(12, loaded.second!!.width)
        assertTrue(results.any { !it.first && it.second == null && it.third == "file://${file.path}.missing" })
        // The failure callback is expected once, with engine type 0 and the URL of the missing
        // file.
        assertEquals(listOf(0 to "file://${file.path}.missing"), failures)
    }
}
