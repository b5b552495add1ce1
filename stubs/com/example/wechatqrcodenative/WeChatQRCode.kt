// Stand-in for the WeChatQRCode native module (OpenCV's wechat_qrcode detector): decodes with ZXing.
// OpenCV's Android natives don't load on this JVM, so it reads the picture of the frame the camera
// stand-in (stubs.camera.ImageFileCamera) is feeding instead of the Mat's pixels.
package com.example.wechatqrcodenative

import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.opencv.core.Mat
import stubs.camera.ImageFileCamera

class WeChatQRCode {
    /** The texts of the QR codes in the frame (none when there is none). */
    fun detectAndDecode(img: Mat, points: MutableList<Mat>): List<String> {
        val frame = ImageFileCamera.frame ?: return emptyList()
        val pixels = IntArray(frame.width * frame.height)
        frame.getPixels(pixels, 0, frame.width, 0, 0, frame.width, frame.height)
        val bitmap = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(frame.width, frame.height, pixels)))
        return runCatching { listOf(QRCodeReader().decode(bitmap).text) }.getOrDefault(emptyList())
    }
}
