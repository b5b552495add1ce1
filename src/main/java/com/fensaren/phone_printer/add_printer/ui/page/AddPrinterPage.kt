/*
 * Builds the add-printer screen in Compose: a modal sheet host whose sheet body is picked by a
 * string key kept in remembered state, a scrolling form of printer options, and dialogs driven by
 * flags on AddPrinterViewModel. AddPrinterPage and AppBarActionView both get the view model
 * through viewModel(), which returns the same instance within one ViewModelStoreOwner, so the app
 * bar's test and delete taps act on the same state the form edits. Form widgets write straight
 * into the view model's state holders, and each recomposition works out again whether saving is
 * allowed. The file also provides a generic popup drop-down list and an indented divider.
 */
package com.fensaren.phone_printer.add_printer.ui.page

import android.annotation.SuppressLint
import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.lifecycle.viewmodel.compose.viewModel

import com.blankj.utilcode.util.ScreenUtils
import com.fensaren.phone_common.ui.view.ButtonArrangement
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel

import modifiers.appClickable

import kotlinx.coroutines.launch

import theme.AppColors
import theme.AppShapes
import theme.AppTypography

import dialog.CommonDialog
import bottomsheet.ModalSheetLayout

import scaffold.AppScaffoldDefaults

import sheet.ActionConfirmSheet
import sheet.BluetoothPrinterSheet
import sheet.ConnectMethodSheet
import sheet.PrinterBrandSheet
import sheet.UsbPrinterSheet

@SuppressLint("MissingPermission")
@Composable
fun AddPrinterPage() {
    // The `as` cast throws ClassCastException if this composable is hosted in a context that is
    // not an Activity; the activity is later handed to deletePrinter.
    val context = LocalContext.current as Activity
    val printerViewModel: AddPrinterViewModel = viewModel()
    // Key that selects which sheet body ModalSheetLayout renders; it starts on the brand picker,
    // and a value matching none of the four branches below renders an empty sheet.
    val currentSheet = remember { mutableStateOf("select_printer_brand") }
    // Both lambdas receive the sheet state and a coroutine scope, and every show or hide is
    // launched in that scope rather than called directly.
    ModalSheetLayout(
        sheetContent = { sheetState, scope ->
            when (currentSheet.value) {
                "select_printer_brand" -> {
                    // Picking a brand stores it on the view model and then hides the sheet;
                    // dismissing only hides it and leaves the stored brand unchanged.
                    PrinterBrandSheet(
                        selectedBrand = printerViewModel.brand.value,
                        onSelect = { brand ->
                            printerViewModel.brand.value = brand
                            scope.launch { sheetState.hide() }
                        },
                        onDismiss = { scope.launch { sheetState.hide() } }
                    )
                }

                "select_printer_connect_method" -> {
                    // Same pattern as the brand sheet: a choice writes connectMethod before
                    // hiding, and a dismiss keeps the previous method.
                    ConnectMethodSheet(
                        selectedMethod = printerViewModel.connectMethod.value,
                        onSelect = { method ->
                            printerViewModel.connectMethod.value = method
                            scope.launch { sheetState.hide() }
                        },
                        onDismiss = { scope.launch { sheetState.hide() } }
                    )
                }

                "select_bluetooth_printer" -> {
                    // The Bluetooth and USB sheets get the sheet state and scope themselves, so
                    // any closing is done inside them.
                    BluetoothPrinterSheet(sheetState, scope)
                }

                "select_usb_printer" -> {
                    UsbPrinterSheet(sheetState, scope)
                }
            }
        },
        content = { sheetState, scope ->
            val nameSelected =
                printerViewModel.brand.value.isNotBlank() && printerViewModel.brand.value != "universal"
            val bluetoothSelected =
                printerViewModel.brand.value == "universal" && printerViewModel.connectMethod.value == "bluetooth" && printerViewModel.bluetoothDevice.value != null
            val lanSelected =
                printerViewModel.brand.value == "universal" && printerViewModel.connectMethod.value == "lan" && printerViewModel.lanAddress.isNotBlank()
            val usbSelected =
                printerViewModel.brand.value == "universal" && printerViewModel.connectMethod.value == "usb" && printerViewModel.usbDevice.value != null

            val selectMachineConfig = nameSelected || bluetoothSelected ||
                    lanSelected || usbSelected
            val canSave = printerViewModel.printerName.value.isNotBlank() && selectMachineConfig &&
                    (printerViewModel.saveEnabled.value || printerViewModel.testEnabled.value)
            Scaffold(
                modifier = Modifier.fillMaxSize(),
                topBar = {
                    AppBar(
                        title = stringResource(R.string.common_printer),
                        actionContent = { AppBarActionView() }
                    )
                },
                bottomBar = AppScaffoldDefaults.bottomBar(),
                backgroundColor = Color.White
            ) {
                // The whole form scrolls vertically on the grouped background color, below the app
                // bar with its test and delete actions.
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .background(AppColors.groupedBackground())
                        .fillMaxSize()
                ) {
                    AppVerticalSpacing()
                    // The type row's callback sets the sheet key before launching show, so the
                    // sheet body has already switched to the brand picker when it opens.
                    PrinterOptionGroup {
                        PrinterNameRow(printerViewModel)
                        PaperSizeRow(printerViewModel)
                        printerTypeRow(printerViewModel) {
                            currentSheet.value = "select_printer_brand"
                            scope.launch { sheetState.show() }
                        }
                    }
                    // The tip is formatted with the two switch captions below as its arguments, so
                    // the message always quotes the same labels the switches show.
                    PrinterTipText(
                        text = stringResource(
                            R.string.play_setting_enable_save,
                            stringResource(R.string.play_enable_printing),
                            stringResource(R.string.play_enable_test_print)
                        )
                    )
                    // Each switch reads and writes its own view model flag, and having either flag
                    // on is one of the conditions for enabling Save.
                    PrinterCardSwitchRow(
                        text = stringResource(R.string.play_enable_printing),
                        checked = printerViewModel.saveEnabled.value,
                        onCheckedChange = { printerViewModel.saveEnabled.value = it }
                    )
                    PrinterCardSwitchRow(
                        text = stringResource(R.string.play_enable_test_print),
                        checked = printerViewModel.testEnabled.value,
                        onCheckedChange = { printerViewModel.testEnabled.value = it }
                    )
                    AppVerticalSpacing()
                    // canSave needs a non-blank printer name, a configured machine, and at least
                    // one switch on. A non-blank brand other than "universal" counts as configured
                    // by itself. "universal" also needs bluetooth with a device, lan with a
                    // non-blank address, or usb with a device. Example: brand "universal", method
                    // "lan", blank address: false even with a name and both switches on. The click
                    // runs onSaveClick in the launched coroutine and gives it a callback that
                    // opens the sheet.
                    AppPrimaryButton(
                        text = stringResource(R.string.printer_save_printer),
                        enabled = canSave,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp),
                        onClick = { scope.launch { printerViewModel.onSaveClick { sheetState.show() } } }
                    )
                }
            }
        }
    )
    // The dialogs sit outside ModalSheetLayout and are composed only while their flag is true.
    // Cancel and dismiss clear the flag here, while confirm only calls deletePrinter with the
    // activity and leaves the flag to the view model.
    if (printerViewModel.showDeleteConfirm.value) {
        val message = stringResource(R.string.printer_delete_printer_confirm)
        CommonDialog(
            visible = true,
            title = message,
            onConfirm = { printerViewModel.deletePrinter(context) },
            onCancel = { printerViewModel.showDeleteConfirm.value = false },
            onDismiss = { printerViewModel.showDeleteConfirm.value = false }
        )
    }
    // The mode tips dialog has a single button, and both confirm and dismiss clear its flag.
    if (printerViewModel.showPrinterModeTips.value) {
        val message = stringResource(R.string.printer_printer_mode_tips)
        val title = stringResource(R.string.printer_printer_mode)
        val confirm = stringResource(R.string.common_got_it)
        CommonDialog(
            visible = true,
            title = title,
            message = message,
            confirm = confirm,
            buttonArrangement = ButtonArrangement.Single,
            onConfirm = { printerViewModel.showPrinterModeTips.value = false },
            onDismiss = { printerViewModel.showPrinterModeTips.value = false }
        )
    }
    // ActionConfirmSheet.show runs on every composition while the flag stays true. Both callbacks
    // clear the flag, which stops further calls.
    if (printerViewModel.showConfirmSheet.value) {
        ActionConfirmSheet.show(
            onCancel = { printerViewModel.showConfirmSheet.value = false },
            onConfirm = { printerViewModel.showConfirmSheet.value = false }
        )
    }
}

/**
 * Two outlined text buttons in the app bar. clip comes before appClickable so the touch feedback
 * stays inside the rounded shape, and padding comes after it so the padded area is also tappable.
 */
@Composable
internal fun AppBarActionView() {
    val printerViewModel: AddPrinterViewModel = viewModel()
    Row(
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.kiosk_printer_test),
            modifier = Modifier
                .clip(AppShapes.rounded())
                .background(Color.White, AppShapes.rounded())
                .border(1.dp, AppColors.border(), AppShapes.rounded())
                .appClickable { printerViewModel.onTestClick() }
                .padding(horizontal = 20.dp, vertical = 15.dp),
            style = AppTypography.body().copy(color = AppColors.primaryText())
        )
        Text(
            text = stringResource(R.string.common_delete),
            modifier = Modifier
                .clip(AppShapes.rounded())
                .background(Color.White, AppShapes.rounded())
                .border(1.dp, AppColors.border(), AppShapes.rounded())
                .appClickable { printerViewModel.onDeleteClick() }
                .padding(horizontal = 20.dp, vertical = 15.dp),
            style = AppTypography.body().copy(color = AppColors.primaryText())
        )
    }
}

/**
 * Generic popup list shown only while state is true. Neither selecting an item nor tapping outside
 * changes state, because onDismissRequest is empty, so closing the popup is entirely up to the
 * caller.
 */
@Composable
fun <T> PopupDropDownList(
    state: MutableState<Boolean>,
    list: List<T>,
    itemLabel: (T) -> String,
    onItemSelected: (T) -> Unit
) {
    if (state.value) {
        val density = LocalDensity.current
        // ScreenUtils reports the screen width in pixels, so it is converted to dp first. Example:
        // 1080 px at density 3 is 360.dp, giving a maximum popup width of 280.dp.
        val screenWidthDp = with(density) { ScreenUtils.getScreenWidth().toDp() }
        // Screen width minus a 40.dp margin on each side
        val maxPopupWidth = screenWidthDp - 40.dp * 2
        val popupHeight = 300.dp
        // Anchored at the parent's top-start and pushed down by 104.dp. IntOffset is in pixels, so
        // the value is converted, e.g. 312 px at density 3.
        Popup(
            alignment = Alignment.TopStart,
            offset = IntOffset(0, with(density) { 104.dp.toPx().toInt() }),
            onDismissRequest = {}
        ) {
            // The shadow is drawn unclipped with a transparent spot color, so only the ambient
            // shadow shows; the list inside does its own rounded clipping.
            Box(
                modifier = Modifier.shadow(
                    elevation = 20.dp,
                    shape = AppShapes.rounded(),
                    clip = false,
                    ambientColor = AppColors.shadow(),
                    spotColor = Color.Transparent
                )
            ) {
                // The list is capped at 300.dp high and scrolls lazily past that.
                LazyColumn(
                    modifier = Modifier
                        .width(maxPopupWidth)
                        .clip(AppShapes.rounded())
                        .fillMaxWidth()
                        .heightIn(max = popupHeight)
                ) {
                    // Each element becomes its own lazy item, and the index is kept only to decide
                    // the divider; an empty list leaves just the shadowed box.
                    list.forEachIndexed { index, item ->
                        item {
                            Text(
                                text = itemLabel(item),
                                modifier = Modifier
                                    .padding(12.dp)
                                    .fillMaxWidth()
                                    .clickable {
                                        // Selecting only invokes the callback; see the note on
                                        // state above.
                                        onItemSelected(item)
                                    },
                                style = AppTypography.label().copy(color = AppColors.primaryText())
                            )
                            // Dividers go between items only. With three items they follow indices
                            // 0 and 1, and none follows the last.
                            if (index < list.size - 1) {
                                Divider(
                                    modifier = Modifier.fillMaxWidth().height(1.dp),
                                    color = AppColors.divider()
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * A 1.dp line. The start padding comes before fillMaxWidth, so the line spans whatever width
 * remains after the 16.dp inset.
 */
@Composable
fun PrinterDivider() {
    Divider(
        modifier = Modifier
            .padding(start = 16.dp)
            .fillMaxWidth()
            .height(1.dp),
        color = AppColors.divider()
    )
}
