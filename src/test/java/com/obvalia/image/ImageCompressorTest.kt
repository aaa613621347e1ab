/*
 * Writes two PNG photos of known sizes into the app's files folder, compresses them together and
 * checks the output sizes and location. The 4000 by 1000 photo comes back at 2000 by 500, while
 * the 300 by 200 one keeps its width.
 */
package com.obvalia.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.obvalia.image.imagecompressor.ImageCompressor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageCompressorTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Saves a blank bitmap at full PNG quality and returns its path, so only its dimensions
     * matter.
     */
    private fun photo(name: String, width: Int, height: Int): String {
        val file = File(context.filesDir, name)
        file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    @Test
    fun aLargePhotoIsHalvedUntilItsLongSideFits() {
        val result = ImageCompressor.with(context).load(photo("big.png", 4000, 1000)).load(photo("small.png", 300, 200)).compress()

        // One result per input, in load order, so index 0 is the large photo.
        assertEquals(2, result.size)
        val big = BitmapFactory.decodeFile(result[0].path)
        assertEquals(2000, big.width)
        assertEquals(500, big.height)
        assertEquals(300, BitmapFactory.decodeFile(result[1].path).width)
        // The outputs are written under image_compress in the cache folder.
        assertTrue(result[0].path.startsWith(File(context.cacheDir, "image_compress").path))
    }
}
