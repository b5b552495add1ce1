package vision

import org.opencv.core.CvType

/** The OpenCV pixel type of a camera frame (RGBA, as Utils.bitmapToMat fills it). */
object MatTypes {
    val IMAGE_TYPE = CvType.CV_8UC4
}
