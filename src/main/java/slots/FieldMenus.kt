/*
 * Supplies dropdown-menu bodies for the add-printer fields as composable lambdas. Each lambda
 * fetches AddPrinterViewModel with viewModel(), so it shares the screen's instance when composed
 * under the same owner.
 */
package slots

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel
import labels.toConnectMethod

/** The menus of the add-printer fields: connect methods and the phone's paired Bluetooth printers. */
object FieldMenus {
    val connectMethod: @Composable ColumnScope.() -> Unit = {
        val model: AddPrinterViewModel = viewModel()
        listOf("bluetooth", "usb", "lan").forEach { method ->
            DropdownMenuItem(onClick = { model.selectConnectMethod(method) }) { Text(method.toConnectMethod()) }
        }
    }

    /**
     * Picking a device assigns it to bluetoothDevice directly; the row shows the device name, or
     * its address when the name is null.
     */
    val connectedPrinter: @Composable ColumnScope.() -> Unit = {
        val model: AddPrinterViewModel = viewModel()
        model.bluetoothDevices().forEach { device ->
            DropdownMenuItem(onClick = { model.bluetoothDevice.value = device }) { Text(device.name ?: device.address) }
        }
    }
}
