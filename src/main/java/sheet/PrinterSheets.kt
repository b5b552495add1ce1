/*
 * Builds the bottom-sheet option lists of the add-printer flow on one private OptionSheet.
 * OptionSheet shows a title, a cancel link and one row per key/label pair, and colours the row
 * whose key equals the selected key. The brand and connect-method sheets report a choice through
 * callbacks. The Bluetooth and USB sheets read and write AddPrinterViewModel directly, then close
 * the sheet through the given scope.
 */
package sheet

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import labels.toConnectMethod
import modifiers.appClickable
import theme.AppColors
import theme.AppTypography

@Composable
fun PrinterBrandSheet(selectedBrand: String, onSelect: (String) -> Unit, onDismiss: () -> Unit) {
    // Only one brand, keyed "universal", is offered.
    OptionSheet(
        stringResource(R.string.printer_printer_mode),
        listOf("universal" to stringResource(R.string.printer_brand_universal)), selectedBrand, onSelect, onDismiss,
    )
}

@Composable
fun ConnectMethodSheet(selectedMethod: String, onSelect: (String) -> Unit, onDismiss: () -> Unit) {
    // Keys are the raw method strings; the labels come from toConnectMethod.
    OptionSheet(
        stringResource(R.string.printer_connect_method),
        listOf("bluetooth", "usb", "lan").map { it to it.toConnectMethod() }, selectedMethod, onSelect, onDismiss,
    )
}

/** The phone's paired Bluetooth devices; picking one sets it on the add-printer form. */
@Composable
fun BluetoothPrinterSheet(sheetState: ModalBottomSheetState, scope: CoroutineScope) {
    val model: AddPrinterViewModel = viewModel()
    val devices = model.bluetoothDevices()
    // hide() launches in the caller's scope because ModalBottomSheetState.hide suspends; both
    // picking and cancelling close the sheet.
    val hide: () -> Unit = { scope.launch { sheetState.hide() } }
    // Devices are keyed by address, and the address is also the label when the name is null. The
    // pick is looked up in the same devices list the keys came from, so first finds a match.
    OptionSheet(
        stringResource(R.string.printer_connected_printer), devices.map { it.address to (it.name ?: it.address) },
        model.bluetoothDevice.value?.address.orEmpty(), { address -> model.bluetoothDevice.value = devices.first { it.address == address }; hide() }, hide,
    )
}

/** The USB devices attached to the phone; picking one sets it on the add-printer form. */
@Composable
fun UsbPrinterSheet(sheetState: ModalBottomSheetState, scope: CoroutineScope) {
    val model: AddPrinterViewModel = viewModel()
    val hide: () -> Unit = { scope.launch { sheetState.hide() } }
    // USB devices are keyed by deviceName. On a pick, usbDevices() is read again, the device is
    // found there by name, and it is set through selectUsbDevice rather than assigned directly.
    OptionSheet(
        stringResource(R.string.printer_connected_printer), model.usbDevices().map { it.deviceName to (it.productName ?: it.deviceName) },
        model.usbDevice.value?.deviceName.orEmpty(), { name -> model.selectUsbDevice(model.usbDevices().first { it.deviceName == name }); hide() }, hide,
    )
}

/** A titled list of choices (key to label); the selected one is in the accent colour. */
@Composable
private fun OptionSheet(title: String, options: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit, onDismiss: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(bottom = 16.dp)) {
        Row(Modifier.fillMaxWidth()) {
            // weight(1f) gives the title all the space the cancel link leaves.
            Text(title, style = AppTypography.titleStyle(), modifier = Modifier.weight(1f).padding(16.dp))
            Text(stringResource(R.string.common_cancel), style = AppTypography.body(), modifier = Modifier.appClickable(onDismiss).padding(16.dp))
        }
        // Each row passes its key, not its label, to onSelect.
        options.forEach { (key, label) ->
            Text(
                label,
                style = AppTypography.body().copy(color = if (key == selected) AppColors.accent() else AppColors.primaryText()),
                modifier = Modifier.fillMaxWidth().appClickable { onSelect(key) }.padding(16.dp),
            )
        }
    }
}
