/*
 * Saves a picture passed as a base64 string into the device's image collection on the IO
 * dispatcher. Any failure, whether from decoding, inserting or writing, is swallowed inside
 * runCatching, so the caller gets no result or error.
 */
package com.fensaren.project_common.view_model

import android.app.Application
import android.content.ContentValues
import android.provider.MediaStore
import android.util.Base64
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Saves an image a web page hands over (base64, or a data: URL) to the device's pictures. */
class ImageViewModel(application: Application) : AndroidViewModel(application) {
    fun saveImage(image: String) {
        // Blank input returns before any coroutine starts.
        if (image.isBlank()) return
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                // substringAfter returns the whole string when "base64," is missing, so a data URL
                // loses its prefix and bare base64 passes through unchanged.
                val bytes = Base64.decode(image.substringAfter("base64,"), Base64.DEFAULT)
                val resolver = getApplication<Application>().contentResolver
                val values = ContentValues().apply {
                    // The name always ends in .png and the MIME type is always PNG, whatever
                    // format the bytes are; millisecond timestamps keep names apart.
                    put(MediaStore.Images.Media.DISPLAY_NAME, "image_${System.currentTimeMillis()}.png")
                    put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                }
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)?.let { uri ->
                    resolver.openOutputStream(uri)?.use { it.write(bytes) }
                }
            }
        }
    }
}
