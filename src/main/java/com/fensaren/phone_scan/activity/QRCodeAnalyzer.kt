/*
 * Turns each CameraX frame into an RGB bitmap, rotates it 90 degrees, copies it into an OpenCV Mat
 * and runs WeChatQRCode detection and decoding on it. Each code's corner points become a bounding
 * rectangle, and the decoded texts and rectangles go to the listener along with the Mat size. A
 * frame with codes stays open until closeImageProxy is called.
 */
package com.fensaren.phone_scan.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.example.wechatqrcodenative.WeChatQRCode
import org.opencv.android.Utils
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc
import yuv.YuvImageConverter
import bitmaps.BitmapRotator
import org.opencv.core.Rect
import vision.MatTypes

class QRCodeAnalyzer(
    private val context: Context,
    private val weChatQRCode: WeChatQRCode,
    private val listener: (Int, Int, List<String>, List<Rect>) -> Unit
) : ImageAnalysis.Analyzer {

  /**
   * Only the most recent frame is held, because each analyze call overwrites it.
   */
  private var imageProxy: ImageProxy? = null

  fun closeImageProxy() {
    imageProxy?.close()
  }

  @SuppressLint("UnsafeOptInUsageError")
  override fun analyze(image: ImageProxy) {
    imageProxy = image
    val yuvImageConverter = YuvImageConverter(context)
    val bitmap = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
    image.image?.let { yuvImageConverter.yuvToRgb(it, bitmap) }
    val rotated = BitmapRotator.rotate(bitmap, 90)

    // Rows take the frame width and columns take its height, to match the rotated bitmap. For
    // example, a 640x480 frame gives 640 rows by 480 columns.
    val mat = Mat(image.width, image.height, MatTypes.IMAGE_TYPE)
    Utils.bitmapToMat(rotated, mat)
    val points = arrayListOf<Mat>()
    val recognition = weChatQRCode.detectAndDecode(mat, points)
    val results = arrayListOf<Rect>()
    // Rectangles keep the same order as the corner Mats that detection returned.
    points.forEach { corners ->
      results.add(Imgproc.boundingRect(corners))
    }
    if (recognition.isNotEmpty()) {
      // the frame stays open until the listener's owner closes it
      listener(mat.width(), mat.height(), recognition, results)
    } else {
      // Closing right away lets CameraX deliver the next frame.
      image.close()
    }
    // The native Mats are released on every call, whether or not codes were found.
    mat.release()
    points.forEach { it.release() }
  }
}
