package device

import android.content.res.Resources

/** What the device is: a tablet (smallest width from 600dp), and whether it has a POS vendor's bottom menu bar. */
object DeviceService {
    val isTablet: Boolean get() = Resources.getSystem().configuration.smallestScreenWidthDp >= 600

    /** No supported device here has the vendor's bottom menu bar. */
    val hasBottomMenu = false
}
