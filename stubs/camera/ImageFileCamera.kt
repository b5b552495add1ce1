// Stand-in for the phone's camera (CameraX's camera-camera2 and the device): CameraX starts with no
// camera (ImageFileCamera.Provider, named in the manifest as camera-camera2 would be), and feed()
// hands an image analyzer frames read from an image file, keeping each frame's picture for the
// WeChatQRCode stand-in.
package stubs.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import androidx.camera.core.CameraIdentifier
import androidx.camera.core.CameraUnavailableException
import androidx.camera.core.CameraXConfig
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.concurrent.CameraCoordinator
import androidx.camera.core.impl.CameraDeviceSurfaceManager
import androidx.camera.core.impl.CameraFactory
import androidx.camera.core.impl.CameraInternal
import androidx.camera.core.impl.ConstantObservable
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.UseCaseConfigFactory
import androidx.camera.core.impl.utils.ExifData
import java.io.File
import java.lang.reflect.Proxy

object ImageFileCamera {
    /** The picture of the frame being analyzed. */
    @Volatile
    var frame: Bitmap? = null
        private set

    /** Hands [analyzer] one frame of [file]; true once the analyzer has closed it. */
    fun feed(analyzer: ImageAnalysis.Analyzer, file: File): Boolean {
        val bytes = file.readBytes()
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: error("not an image: $file")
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

    /** CameraX's configuration with no camera: binding a use case fails, the analyzer gets its frames from feed(). */
    class Provider : CameraXConfig.Provider {
        override fun getCameraXConfig(): CameraXConfig = CameraXConfig.Builder()
            .setCameraFactoryProvider { _, _, _, _, _, _ -> NoCameras }
            .setDeviceSurfaceManagerProvider { _, _, _ -> empty(CameraDeviceSurfaceManager::class.java) }
            .setUseCaseConfigFactoryProvider { UseCaseConfigFactory.EMPTY_INSTANCE }
            .build()
    }

    private object NoCameras : CameraFactory {
        override fun getCamera(cameraId: String): CameraInternal = throw CameraUnavailableException(0)
        override fun getAvailableCameraIds(): Set<String> = emptySet()
        override fun getCameraCoordinator(): CameraCoordinator = empty(CameraCoordinator::class.java)
        override fun getCameraManager(): Any? = null
        override fun getCameraPresenceSource() = ConstantObservable.withValue(emptyList<CameraIdentifier>())
        override fun onCameraIdsUpdated(cameraIds: List<String>) {}
    }

    /** An [type] whose methods do nothing and answer empty lists or zero. */
    private fun <T> empty(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ ->
        when (method.returnType) {
            List::class.java -> emptyList<Any>()
            Int::class.javaPrimitiveType -> 0
            else -> null
        }
    })
}
