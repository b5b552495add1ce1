/*
 * Builds a new, filtered bitmap rotated through a matrix; the source bitmap is left as it is.
 */
package bitmaps

import android.graphics.Bitmap
import android.graphics.Matrix

object BitmapRotator {
    /** [bitmap] turned clockwise by [degrees]. */
    fun rotate(bitmap: Bitmap, degrees: Int): Bitmap =
        Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees.toFloat()) }, true)
}
