/*
 * Converts text to QR code bitmaps and back with ZXing. createQRImage encodes a UTF-8 string into
 * a bit matrix and paints it pixel by pixel into an ARGB_8888 bitmap. handleQRCodeFormBitmap reads
 * a bitmap's pixels, binarizes them and runs the QR reader, giving null when nothing decodes. The
 * two methods share no state.
 */
package com.obvalia.talk.baseui.utils.zxing

import android.graphics.Bitmap

import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.EncodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter

import java.util.Hashtable

object ZxingUtil {
    /**
     * Callers must handle WriterException, which ZXing throws when it cannot encode the content.
     */
    @Throws(WriterException::class)
    fun createQRImage(content: String, imageWidth: Int, imageHeight: Int): Bitmap {
        val qrCodeWriter = QRCodeWriter()
        val hint = Hashtable<EncodeHintType, Any>()
        hint[EncodeHintType.CHARACTER_SET] = "utf-8"
        val matrix: BitMatrix = qrCodeWriter.encode(
            content,
            BarcodeFormat.QR_CODE,
            imageWidth,
            imageHeight,
            hint
        )
        // Pixels are stored row by row, so (x, y) lands at y * imageWidth + x. In a 200-wide
        // image, x = 3 and y = 2 give index 403.
        val pixels = IntArray(imageWidth * imageHeight)
        for (y in 0 until imageHeight) {
            for (x in 0 until imageWidth) {
                if (matrix.get(x, y)) {
                    // The literal is a Long in Kotlin because it exceeds Int range, so toInt()
                    // keeps the same 32 bits as opaque black. Set modules become black and all
                    // others opaque white.
                    pixels[y * imageWidth + x] = 0xff000000.toInt()
                } else {
                    pixels[y * imageWidth + x] = 0xffffffff.toInt()
                }
            }
        }

        val bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight)
        return bitmap
    }

    @JvmStatic
    fun handleQRCodeFormBitmap(bitmap: Bitmap?): Result? {
        val hints = Hashtable<DecodeHintType, Any>()

        val strCode: String = "utf-8"
        hints.put(DecodeHintType.CHARACTER_SET, strCode)
        var result: Result? = null
        // A null bitmap skips decoding and returns null, the same result as a failed decode.
        if (bitmap != null) {
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            val source: LuminanceSource = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
            // HybridBinarizer thresholds the luminance values into the black and white grid the
            // reader works on.
            val bb = BinaryBitmap(HybridBinarizer(source))
            val reader = QRCodeReader()
            try {
                result = reader.decode(bb, hints)
            } catch (e: Exception) {
                // no QR code recognised; result stays null
            }
        }

        return result
    }
}
