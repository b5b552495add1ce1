package printer

import com.alibaba.android.arouter.launcher.ARouter

/** Takes the user to the printer list to set up or connect a printer. */
object PrinterHelper {
    fun toConnect() {
        ARouter.getInstance().build("/phone_printer/printer_type_list").navigation()
    }
}
