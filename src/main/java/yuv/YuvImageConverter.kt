/*
 * Converts a YUV_420_888 camera Image into an RGB Bitmap. It repacks the planes as NV21,
 * compresses that to JPEG and decodes the JPEG back into pixels.
 */
package yuv

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.media.Image
import java.io.ByteArrayOutputStream

/** Turns a camera frame (YUV_420_888) into RGB pixels. */
class YuvImageConverter(private val context: Context) {
    fun yuvToRgb(image: Image, output: Bitmap) {
        val width = image.width
        val height = image.height
        // NV21 holds a full-size Y plane plus a quarter-size interleaved V/U plane: for 640 by
        // 480, that is 307200 plus 153600, or 460800 bytes.
        val nv21 = ByteArray(width * height * 3 / 2)
        val (y, u, v) = image.planes
        var i = 0
        for (row in 0 until height) for (col in 0 until width) {
            // Reading through each plane's row and pixel strides skips row padding and the gaps in
            // interleaved layouts.
            nv21[i++] = y.buffer.get(row * y.rowStride + col * y.pixelStride)
        }
        // Chroma is halved in both directions, and NV21 wants V before U in each pair.
        for (row in 0 until height / 2) for (col in 0 until width / 2) {
            nv21[i++] = v.buffer.get(row * v.rowStride + col * v.pixelStride)
            nv21[i++] = u.buffer.get(row * u.rowStride + col * u.pixelStride)
        }
        val jpeg = ByteArrayOutputStream()
        // Quality 100 keeps JPEG loss as low as it goes, but the round trip is still lossy.
        YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(Rect(0, 0, width, height), 100, jpeg)
        val rgb = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size())
        // The decoded frame is drawn at output's top-left, and anything beyond output's size is
        // clipped.
        Canvas(output).drawBitmap(rgb, 0f, 0f, null)
    }
}
