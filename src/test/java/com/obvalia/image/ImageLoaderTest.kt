/*
 * Tests the image loading wrapper over Glide without a network. setUp swaps in a download task
 * that answers from the files table, parks held URLs until a test answers them and fails every
 * other URL with 404. It also records each request, and each success and failure reported to the
 * engine callback. Each test calls the wrapper and then uses waitFor to advance the main looper
 * until its result arrives. The last test checks the webp URL rewrite on its own.
 */
package com.obvalia.image

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.obvalia.image.glide.load.ImageLoadTask
import com.obvalia.image.glide.load.ImageTaskCallback
import com.obvalia.image.imageloader.GlideSettingUtils
import com.obvalia.image.imageloader.ImageLoadEngineCallback
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.image.imageloader.ImageLoader
import com.obvalia.image.imageloader.ImageLoaderSelector
import com.obvalia.imageloader.util.WebpUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageLoaderTest {

    /**
     * Every URL the download task was asked for, in order. Tests compare it to prove a URL was
     * fetched once, or not at all.
     */
    private val requested = mutableListOf<String>()
    /**
     * URLs reported to the engine callback's onLoadFailed (this list) and onLoadSuccess (the next
     * list).
     */
    private val failures = mutableListOf<String?>()
    private val successes = mutableListOf<String?>()

    /** Downloads as the app's task does, from a table of URL -> bytes; unknown URLs fail with 404. */
    private val files = mutableMapOf<String, ByteArray>()

    /** Downloads of these URLs wait here until the test answers them. */
    private val held = mutableMapOf<String, ImageTaskCallback?>()

    @Before
    fun setUp() {
        Glide.tearDown() // the app's start-up in an earlier test may have set Glide up
        // Glide's disk cache lives in the app's cache folder, and
        // getCachePathNamesTheCachedFileOnceLoaded relies on that.
        GlideSettingUtils.cacheDir = { RuntimeEnvironment.getApplication().cacheDir.absolutePath }
        GlideSettingUtils.imageLoadTask = object : ImageLoadTask {
            override fun startDownload(url: String, priority: Int, callback: ImageTaskCallback) {
                requested.add(url)
                // A held URL's callback is stored instead of answered. For this branch the key
                // must already be present, set to null by the test.
                if (held.containsKey(url)) {
                    held[url] = callback
                    return
                }
                val bytes = files[url]
                if (bytes != null) callback.success(ByteArrayInputStream(bytes)) else callback.failed(404, "not found")
            }

            override fun cancel() {}
        }
        // init runs after the download task is installed, so loads started by the tests go through
        // that task.
        ImageLoadUtil.init(RuntimeEnvironment.getApplication(), ImageLoaderSelector.GLIDE, object : ImageLoadEngineCallback {
            override fun onLoadSuccess(engineType: Int, imageUrl: String?, imageSize: Int, loadTime: Int) {
                successes.add(imageUrl)
            }

            override fun onLoadFailed(engineType: Int, imageUrl: String?, errorMessage: String?) {
                failures.add(imageUrl)
            }
        })
    }

    @After
    fun tearDown() {
        Glide.tearDown()
        // Clearing the task keeps this test's table and lists from answering downloads in later
        // tests.
        GlideSettingUtils.imageLoadTask = null
    }

    private fun png(width: Int, height: Int): ByteArray {
        val out = ByteArrayOutputStream()
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }

    /**
     * Waits up to 10 seconds of real time, idling the main looper between 10 ms sleeps. A final
     * idle runs any work posted just as the condition became true. On timeout it returns, and the
     * asserts that follow fail.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun displayCircleImageShowsTheDownloadedImage() {
        files["http://img.test/avatar.png"] = png(40, 40)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val imageView = ImageView(activity)
        activity.setContentView(imageView)

        ImageLoadUtil.getInstance().displayCircleImage("http://img.test/avatar.png", imageView, 0)
        waitFor { imageView.drawable != null }

        assertNotNull(imageView.drawable)
        // Exactly one download and exactly one success report, both for the one URL.
        assertEquals(listOf("http://img.test/avatar.png"), requested)
        assertEquals(listOf("http://img.test/avatar.png"), successes)
    }

    @Test
    fun displayImageShowsThePlaceholderUntilTheImageArrives() {
        val url = "http://img.test/slow.png"
        // A null entry marks the URL as held. The wait below ends once the task has stored its
        // callback.
        held[url] = null
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val imageView = ImageView(activity)
        activity.setContentView(imageView)

        ImageLoadUtil.getInstance().displayImage(url, imageView, android.R.color.black)
        waitFor { held[url] != null }
        // While the download is held, the view shows the placeholder given as a color resource,
        // which is a ColorDrawable.
        assertTrue(imageView.drawable is ColorDrawable)

        // Answering the stored callback releases the download, and the placeholder is then
        // replaced by a BitmapDrawable.
        held[url]!!.success(ByteArrayInputStream(png(30, 30)))
        waitFor { imageView.drawable is BitmapDrawable }
        assertTrue(imageView.drawable is BitmapDrawable)
    }

    @Test
    fun loadImageReportsAFailedDownload() {
        var result: Triple<Boolean, Bitmap?, String?>? = null
        ImageLoadUtil.getInstance().loadImage("http://img.test/missing.png") { success, bitmap, url ->
            result = Triple(success, bitmap, url)
        }
        waitFor { result != null }

        // The URL is in no table, so the task fails it with 404. The load then completes with
        // success false, no bitmap and the same URL, and the engine callback reports it once.
        assertEquals(Triple(false, null, "http://img.test/missing.png"), result)
        assertEquals(listOf("http://img.test/missing.png"), failures)
    }

    @Test
    fun loadImageOSSAsksForTheResizedImage() {
        val url = "http://img.test/cover.png"
        // The expected request is the URL with an x-oss-process resize of w_200, h_100 and m_fill
        // appended. Only this URL is in the table, so a request for the plain URL would fail.
        val processed = "$url?x-oss-process=image/resize,w_200,h_100,m_fill"
        files[processed] = png(200, 100)
        var bitmap: Bitmap? = null
        var loadedUrl: String? = null
        ImageLoadUtil.getInstance().loadImageOSS(url, 200, 100, 3, -1) { success, b, u ->
            assertTrue(success)
            bitmap = b
            loadedUrl = u
        }
        waitFor { bitmap != null }

        // The plain URL is never requested, and the callback receives the rewritten URL.
        assertEquals(listOf(processed), requested)
        assertEquals(processed, loadedUrl)
        assertEquals(200, bitmap!!.width)
    }

    @Test
    fun loadImageOSSKeepsAUrlThatHasAQueryOrIsTooLarge() {
        val withQuery = "http://img.test/a.png?v=1"
        val large = "http://img.test/b.png"
        files[withQuery] = png(4, 4)
        files[large] = png(4, 4)
        val loaded = mutableListOf<String?>()
        // A URL that already has a query, and a request 5000 wide, are both loaded unchanged. Each
        // is in the table only under its own URL, so any rewrite would fail.
        ImageLoadUtil.getInstance().loadImageOSS(withQuery, 100, -1) { _, _, u -> loaded.add(u) }
        ImageLoadUtil.getInstance().loadImageOSS(large, 5000, 100) { _, _, u -> loaded.add(u) }
        waitFor { loaded.size == 2 }

        // Compared as a set because the two loads may finish in either order.
        assertEquals(setOf(withQuery, large), loaded.toSet())
    }

    @Test
    fun loadImageOSSReportsAMissingUrlAsAFailedLoad() {
        var result: Boolean? = null
        // A null URL completes with success false and never reaches the download task.
        ImageLoadUtil.getInstance().loadImageOSS(null, 200, 100) { success, _, _ -> result = success }
        waitFor { result != null }

        assertEquals(false, result)
        assertTrue(requested.isEmpty())
    }

    @Test
    fun getCachePathNamesTheCachedFileOnceLoaded() {
        val url = "http://img.test/share.png"
        files[url] = png(8, 8)
        val loader = ImageLoadUtil.getInstance()
        val before = loader.getCachePath(url)
        // Before loading, the path is the cache folder plus the URL's last segment.
        assertEquals(RuntimeEnvironment.getApplication().cacheDir.absolutePath + "/share.png", before)

        var done = false
        loader.loadImage(url, ImageLoader.OnLoadComplete { _, _, _ -> done = true })
        waitFor { done }

        val cached = File(loader.getCachePath(url))
        // After loading, the path points to a file under the Glide folder in the cache folder, and
        // that file exists.
        assertTrue(cached.path.startsWith(File(RuntimeEnvironment.getApplication().cacheDir, "Glide").path))
        assertTrue(cached.exists())
    }

    @Test
    fun toWebpUrlAddsTheWebpFormatOnce() {
        // format,webp is added under x-oss-process, joined with ? or with & after an existing
        // query. An existing process chain gets /format,webp appended, and one that already has
        // format,webp is left unchanged.
        assertEquals("http://a/b.png?x-oss-process=image/format,webp", WebpUtils.toWebpUrl("http://a/b.png"))
        assertEquals("http://a/b.png?v=1&x-oss-process=image/format,webp", WebpUtils.toWebpUrl("http://a/b.png?v=1"))
        assertEquals(
            "http://a/b.png?x-oss-process=image/resize,w_1/format,webp",
            WebpUtils.toWebpUrl("http://a/b.png?x-oss-process=image/resize,w_1")
        )
        assertEquals("http://a/b.png?x-oss-process=image/format,webp",
            WebpUtils.toWebpUrl("http://a/b.png?x-oss-process=image/format,webp"))
        // A file URL is unchanged, null maps to null, and an empty string gets no webp part.
        assertEquals("file:///b.png", WebpUtils.toWebpUrl("file:///b.png"))
        assertNull(WebpUtils.toWebpUrl(null))
        assertFalse(WebpUtils.toWebpUrl("")!!.contains("webp"))
    }
}
