/*
 * Activity opened by the ARouter path below that shows the Compose printer-type screen, backed by
 * a Hilt-injected view model. Page data is requested once when the activity is created. The
 * Bluetooth printer count is requested again on every resume, so it is refreshed when the user
 * returns from another screen.
 */
package com.fensaren.phone_printer.printer_type_list.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity
import com.fensaren.phone_printer.printer_type_list.view_model.PrinterTypeListViewModel
import content.PrinterTypeListContent
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
@Route(path = "/phone_printer/printer_type_list")
class PrinterTypeListActivity : Hilt_PrinterTypeListActivity() {
    val viewModel by viewModels<PrinterTypeListViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.initPage()
        setContent(content = PrinterTypeListContent.screen())
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, including the first one right after onCreate.
        viewModel.getBluetoothPrinterQuantity()
    }
}
