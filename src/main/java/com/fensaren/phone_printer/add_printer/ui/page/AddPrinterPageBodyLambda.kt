/*
 * Builds the scrollable body of the add-printer page as a three-argument composable lambda that
 * takes the scaffold padding. The fields shown depend on the view model's printer type and connect
 * method: universal printers get a connect-method picker, then a Bluetooth picker, a LAN search
 * button or a USB device dropdown. The connect-method and Bluetooth pickers clear the shared
 * selected value, drop focus and open the shared bottom sheet through the given coroutine scope. A
 * paper size field and a save button end the page.
 */
package com.fensaren.phone_printer.add_printer.ui.page

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import widget.AppButton

import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel

import form.MaterialListLabel
import form.MaterialSelectField
import form.SearchPrinterButton
import form.showMoneyQuota

import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.Lambda

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import labels.toConnectMethod

import slots.FieldMenus

import theme.onPrimaryColor
import theme.primaryColor

/**
 * All captured values are fixed per instance, so a new inputEnabled needs a new lambda.
 */
@OptIn(ExperimentalMaterialApi::class)
class AddPrinterPageBodyLambda(
    private val viewModel: AddPrinterViewModel,
    private val selectedValue: MutableState<String>,
    private val coroutineScope: CoroutineScope,
    private val modalBottomSheetState: ModalBottomSheetState,
    private val inputEnabled: Boolean
) : Lambda<Unit>(3), Function3<PaddingValues, Composer, Int, Unit> {

    @Composable
    fun Content(padding: PaddingValues, composer: Composer, changedSlots: Int) {
        // A mutable copy shadows the parameter so the padding bits can be filled in before the
        // skip check.
        var changedSlots: Int = changedSlots
        // When bits 0x2, 0x4 and 0x8 are all clear, the padding state is unknown, so the composer
        // is asked: 0x4 marks changed, 0x2 unchanged.
        if ((changedSlots and 0xe) == 0) {
            changedSlots =
                changedSlots or (if (composer.changed(padding)) 0x4 else 0x2)
        }
        // Skipping needs the masked bits to equal exactly 0x12: an incoming 0x10 with unchanged
        // padding becomes 0x12 and is skipped when the composer allows, while changed padding
        // gives 0x14 and the body runs.
        if ((changedSlots and 0x5b) == 0x12 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Start and end use the same check and sit in this branch, so a skipped call emits no
            // trace events.
            if (isTraceInProgress()) {
                traceEventStart(
                    -69024069,
                    changedSlots,
                    -0x1,
                    "com.fensaren.phone_printer.add_printer.ui.page.AddPrinterPage.<anonymous>.<anonymous> (AddPrinterPage.kt:177)"
                )
            }
            // Read here in composable scope, because the click callbacks below cannot read
            // composition locals themselves.
            val focusManager: FocusManager = LocalFocusManager.current
            // Horizontal padding is a fixed 40 dp, while top and bottom come from the passed
            // padding, and the column scrolls when fields overflow.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(
                        start = 40.dp,
                        top = padding.calculateTopPadding(),
                        end = 40.dp,
                        bottom = padding.calculateBottomPadding()
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                MaterialListLabel()

                // Connection details are only asked for universal printers
                if (viewModel.printerType.value == "universal") {
                    // A click resets the selected value to an empty string through the
                    // MutableState setter, clears focus without forcing it, then shows the sheet
                    // in a coroutine because show suspends.
                    MaterialSelectField(
                        contentPadding = PaddingValues(top = 80.dp),
                        title = stringResource(R.string.printer_connect_method),
                        value = viewModel.connectMethod.value.toConnectMethod(),
                        dropdownContent = FieldMenus.connectMethod,
                        onClick = {
                            selectedValue.component2().invoke("")
                            focusManager.clearFocus(false)
                            coroutineScope.launch {
                                modalBottomSheetState.show()
                            }
                        }
                    )

                    // At most one of the bluetooth, lan and usb branches matches; any other
                    // method, including an empty one, shows no device field.
                    if (viewModel.connectMethod.value == "bluetooth") {
                        MaterialSelectField(
                            title = stringResource(R.string.printer_connected_printer),
                            value = viewModel.bluetoothDevice.value?.name,
                            dropdownContent = FieldMenus.connectedPrinter,
                            onClick = {
                                selectedValue.component2().invoke("")
                                focusManager.clearFocus(false)
                                coroutineScope.launch {
                                    modalBottomSheetState.show()
                                }
                            }
                        )
                    }

                    if (viewModel.connectMethod.value == "lan") {
                        SearchPrinterButton(
                            onClick = {
                                viewModel.searchLmPrinter()
                            }
                        )

                        showPrinterDivider()
                    }
                    if (viewModel.connectMethod.value == "usb") {
                        // This flag lives only while this branch is composed, so switching away
                        // and back resets it to false.
                        var expanded by remember { mutableStateOf(false) }

                        // Clicking the field only opens the menu; picking a device hands it to
                        // selectUsbDevice and closes the menu.
                        MaterialSelectField(
                            contentPadding = PaddingValues(top = 80.dp),
                            title = stringResource(R.string.printer_connected_printer),
                            value = viewModel.usbDevice.value?.productName,
                            expanded = expanded,
                            dropdownContent = {
                                viewModel.devices.value.forEach { device ->
                                    DropdownMenuItem(
                                        onClick = {
                                            viewModel.selectUsbDevice(device)
                                            expanded = false
                                        }
                                    ) {
                                        // Devices without a product name show an empty label.
                                        Text(text = device.productName ?: "")
                                    }
                                }
                            },
                            onClick = { expanded = true }
                        )
                    }
                }
                // Example: type "universal" with method "lan" fails the first flag but sets
                // showIpAddress, so paper size shows; a blank type, or universal with no method,
                // hides it.
                val showForPrinterType =
                    viewModel.printerType.value.isNotBlank() && viewModel.printerType.value != "universal"
                val showIpAddress =
                    viewModel.printerType.value == "universal" && viewModel.connectMethod.value.isNotBlank()
                if (showForPrinterType || showIpAddress) {
                    // The chosen size goes back through setPaperSize and is read from paperSize on
                    // the next composition.
                    showMoneyQuota(
                        PaddingValues(top = 80.dp),
                        viewModel.paperSize.value
                    ) { viewModel.setPaperSize(it) }
                }
                Spacer(modifier = Modifier.height(100.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    // The button is disabled when inputEnabled is false, and the click checks the
                    // same flag again before saving.
                    AppButton(
                        modifier = Modifier.width(352.dp),
                        text = stringResource(R.string.common_save),
                        size = ButtonSize.Medium,
                        enabled = inputEnabled,
                        backgroundColor = primaryColor,
                        contentColor = onPrimaryColor,
                        onClick = {
                            if (inputEnabled) {
                                viewModel.savePrinter()
                            }
                        }
                    )
                }
            }
            // Closes the trace section opened above, only while tracing is on.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    /**
     * Entry point for Function3; it passes the call straight to Content.
     */
    override fun invoke(padding: PaddingValues, composer: Composer, changed: Int): Unit =
        Content(padding, composer, changed)
}
