package com.obvalia.image.imagecompressor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Shrinks photos before upload: ImageCompressor.with(context).load(path).compress() gives one
 * JPEG file in the cache folder per loaded path, in order.
 */
object ImageCompressor {

    /** The long side is halved until it is below twice this. */
    private const val MAX_SIDE = 1920
    private const val QUALITY = 80

    fun with(context: Context): Builder = Builder(context)

    class Builder(private val context: Context) {
        private val paths = ArrayList<String>()

        fun load(path: String): Builder {
            paths.add(path)
            return this
        }

        /**
         * Runs on the calling thread, so not on the main one. Throws IOException for a file that
         * is not a readable image or an output that cannot be written.
         */
        fun compress(): List<File> = paths.map { compress(File(it)) }

        private fun compress(source: File): File {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(source.path, bounds)
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                throw IOException("not an image: $source")
            }
            var sample = 1
            while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) {
                sample *= 2
            }
            val decoded = BitmapFactory.decodeFile(source.path, BitmapFactory.Options().apply { inSampleSize = sample })
                ?: throw IOException("cannot decode $source")
            val upright = rotate(decoded, degrees(source))
            val dir = File(context.cacheDir, "image_compress")
            if (!dir.isDirectory && !dir.mkdirs()) {
                throw IOException("cannot create $dir")
            }
            val target = File(dir, "${System.currentTimeMillis()}_${source.nameWithoutExtension}.jpg")
            FileOutputStream(target).use { upright.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
            return target
        }

        /** The turn the photo's EXIF orientation asks for; re-encoding drops the EXIF data. */
        private fun degrees(source: File): Int = try {
            when (ExifInterface(source.path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: IOException) {
            0
        }

        private fun rotate(bitmap: Bitmap, degrees: Int): Bitmap {
            if (degrees == 0) {
                return bitmap
            }
            val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
    }
}
