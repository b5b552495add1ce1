// Stand-in for the phone's camera (CameraX frames): feeds an image analyzer frames read from an image
// file, one ImageProxy per call, keeping the frame's picture for the WeChatQRCode stand-in.
package stubs.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import java.io.File

object ImageFileCamera {
    /** The picture of the frame being analyzed. */
    @Volatile
    var frame: Bitmap? = null
        private set

    /** Hands [analyzer] one frame of [file]; true once the analyzer has closed it. */
    fun feed(analyzer: ImageAnalysis.Analyzer, file: File): Boolean {
        val bitmap = BitmapFactory.decodeFile(file.path) ?: error("not an image: $file")
        val proxy = FileFrame(bitmap)
        frame = bitmap
        analyzer.analyze(proxy)
        return proxy.closed
    }

    private class FileFrame(private val bitmap: Bitmap) : ImageProxy {
        var closed = false
        private var crop = Rect(0, 0, bitmap.width, bitmap.height)

        override fun close() {
            closed = true
        }

        override fun getCropRect() = crop
        override fun setCropRect(rect: Rect?) {
            crop = rect ?: Rect(0, 0, bitmap.width, bitmap.height)
        }
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getHeight() = bitmap.height
        override fun getWidth() = bitmap.width
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = emptyArray()
        override fun getImageInfo(): ImageInfo = object : ImageInfo {
            override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
            override fun getTimestamp() = System.nanoTime()
            override fun getRotationDegrees() = 0
            override fun getSensorToBufferTransformMatrix() = Matrix()
            override fun populateExifData(exifBuilder: ExifData.Builder) {}
        }
        override fun getImage(): android.media.Image? = null
        override fun toBitmap(): Bitmap = bitmap
    }
}
