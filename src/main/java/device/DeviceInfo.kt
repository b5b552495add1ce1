package device

import com.blankj.utilcode.util.DeviceUtils

/** What kind of device the app runs on. */
object DeviceInfo {
    val instance get() = this

    fun isTablet(): Boolean = DeviceUtils.isTablet()
}
