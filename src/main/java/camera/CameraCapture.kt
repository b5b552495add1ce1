package camera

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore

/** Takes one photo with the camera app into a new picture of the gallery; the result comes back as request 2178. */
class CameraCapture(private val activity: Activity, private val useFrontCamera: Boolean) {
    private var uri: Uri? = null

    fun uri(): Uri? = uri

    fun start() {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "photo_${System.currentTimeMillis()}.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        }
        uri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
        if (useFrontCamera) intent.putExtra("android.intent.extras.CAMERA_FACING", 1)
        activity.startActivityForResult(intent, 2178)
    }
}
