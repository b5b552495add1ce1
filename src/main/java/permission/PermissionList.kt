package permission

import android.Manifest

/** The permissions a feature needs, asked for together. */
object PermissionList {
    fun cameraPermissions(): Array<String> = arrayOf(Manifest.permission.CAMERA)
}
