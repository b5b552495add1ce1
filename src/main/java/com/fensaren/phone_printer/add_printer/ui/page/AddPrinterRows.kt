/*
 * Compose building blocks for the add-printer form. Small wrappers fix the spacing, text styles
 * and button size used across the page. The rows bound to AddPrinterViewModel read its Compose
 * state and write user edits straight back into it. printerTypeRow adds connect-method and device
 * fields only for the "universal" brand, and picks the device field by connect method. Each bound
 * row ends with a divider.
 */
package com.fensaren.phone_printer.add_printer.ui.page

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel
import form.FormRow
import form.MaterialSelectField
import form.SearchPrinterButton
import form.showMoneyQuota
import labels.toConnectMethod
import modifiers.appClickable
import slots.FieldMenus
import theme.AppColors
import theme.AppTypography
import widget.AppButton
import widget.CommonAppBar

@Composable
fun AppBar(title: String, actionContent: @Composable () -> Unit) {
    // The safe cast means a context that is not an Activity leaves the back action doing nothing.
    val activity = LocalContext.current as? Activity
    CommonAppBar(text = title, onBack = { activity?.finish() }, trailing = actionContent)
}

@Composable
fun AppPrimaryButton(text: String, enabled: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Always Large; callers choose only the text, the enabled state and the modifier.
    AppButton(text, modifier, size = ButtonSize.Large, enabled = enabled, onClick = onClick)
}

@Composable
fun AppVerticalSpacing() {
    Spacer(Modifier.height(12.dp))
}

@Composable
fun PrinterOptionGroup(content: @Composable ColumnScope.() -> Unit) {
    // The white background sets a group of rows apart from the page behind it.
    Column(Modifier.fillMaxWidth().background(Color.White), content = content)
}

@Composable
fun PrinterTipText(text: String) {
    Text(text, style = AppTypography.body().copy(color = AppColors.secondaryText()), modifier = Modifier.padding(16.dp))
}

@Composable
fun PrinterCardSwitchRow(text: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    FormRow(text) { Switch(checked = checked, onCheckedChange = onCheckedChange) }
    PrinterDivider()
}

@Composable
fun PrinterNameRow(viewModel: AddPrinterViewModel) {
    FormRow(stringResource(R.string.printer_name)) {
        // The raw text is stored as typed; it is trimmed only when the view model builds the
        // printer entity.
        TextInput(viewModel.printerName.value) { viewModel.printerName.value = it }
    }
    PrinterDivider()
}

@Composable
fun PaperSizeRow(viewModel: AddPrinterViewModel) {
    FormRow(stringResource(R.string.printer_paper_size)) {
        // showMoneyQuota receives the current paper size and reports a new one through
        // setPaperSize.
        showMoneyQuota(PaddingValues(), viewModel.paperSize.value) { viewModel.setPaperSize(it) }
    }
    PrinterDivider()
}

/** The printer mode (brand) row; a universal printer also takes its connect method and device. */
@Composable
fun printerTypeRow(viewModel: AddPrinterViewModel, onClick: () -> Unit) {
    FormRow(stringResource(R.string.printer_printer_mode), Modifier.appClickable(onClick)) {
        // "universal" is shown with its localised label; any other brand value is shown as is.
        Text(if (viewModel.brand.value == "universal") stringResource(R.string.printer_brand_universal) else viewModel.brand.value)
        // The "(?)" has its own click, separate from the row's onClick, which opens the printer
        // mode tips.
        Text(" (?)", Modifier.appClickable { viewModel.showPrinterModeTips.value = true }, color = AppColors.accent())
    }
    // For any other brand the row ends here, with no divider and no connect fields.
    if (viewModel.brand.value != "universal") return
    PrinterDivider()
    MaterialSelectField(
        title = stringResource(R.string.printer_connect_method),
        value = viewModel.connectMethod.value.toConnectMethod(),
        dropdownContent = FieldMenus.connectMethod,
        onClick = {},
    )
    // The device field follows the connect method; an empty or unknown method shows nothing more.
    // The USB list shows the devices from the last refresh, labelled by productName or else
    // deviceName, and opening it refreshes the list again.
    when (viewModel.connectMethod.value) {
        "bluetooth" -> MaterialSelectField(
            title = stringResource(R.string.printer_connected_printer),
            value = viewModel.bluetoothDevice.value?.name,
            dropdownContent = FieldMenus.connectedPrinter,
            onClick = {},
        )
        "usb" -> MaterialSelectField(
            title = stringResource(R.string.printer_connected_printer),
            value = viewModel.usbDevice.value?.productName,
            dropdownContent = {
                viewModel.usbDevices().forEach { device ->
                    DropdownMenuItem(onClick = { viewModel.selectUsbDevice(device) }) { Text(device.productName ?: device.deviceName) }
                }
            },
            onClick = viewModel::refreshDevices,
        )
        "lan" -> {
            FormRow(stringResource(R.string.printer_lan_address)) {
                // lanAddress is a delegated state property, so it is assigned directly rather than
                // through .value.
                TextInput(viewModel.lanAddress) { viewModel.lanAddress = it }
            }
            // The search runs against the address currently entered.
            SearchPrinterButton(onClick = viewModel::searchLmPrinter)
        }
    }
}

@Composable
private fun TextInput(value: String, onValueChange: (String) -> Unit) {
    // Fixed at 180dp and a single line, so long values scroll inside the field.
    BasicTextField(value, onValueChange, Modifier.width(180.dp), singleLine = true, textStyle = AppTypography.body())
}
