/*
 * Holds the add-printer form as Compose state. printer() builds a PrinterEntity from the current
 * values, and the search, test and save paths all use it, so they act on what is on screen. save
 * stores the printer locally and keeps the result in saved. It then uploads it, optionally prints
 * a test page, and reports by toast whether the upload worked. After that, saved supplies the id
 * and shop of later entities and makes delete available. USB and Bluetooth devices are read from
 * the system services on demand.
 */
package com.fensaren.phone_printer.add_printer.view_model

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.phone_printer.R
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import device.PrinterManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import printing.ReceiptPrinter
import javax.inject.Inject

/** The add-printer form: name, brand, connect method and device, paper size, printing switches. */
@HiltViewModel
class AddPrinterViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val userRepository: UserRepository,
    private val printerRepository: PrinterRepository,
) : ViewModel() {
    val printerName = mutableStateOf("")
    /**
     * Defaults to "universal", so the connect fields show from the start; connectMethod starts
     * empty, which makes sn fall back to the LAN address.
     */
    val brand = mutableStateOf("universal")
    val connectMethod = mutableStateOf("")
    val bluetoothDevice = mutableStateOf<BluetoothDevice?>(null)
    var lanAddress by mutableStateOf("")
    val usbDevice = mutableStateOf<UsbDevice?>(null)
    val devices = mutableStateOf<List<UsbDevice>>(emptyList())
    /**
     * Starts at 80; setPaperSize writes whatever value it is given.
     */
    val paperSize = mutableStateOf(80)
    /**
     * saveEnabled is stored as enable_printing; testEnabled makes save print a test page
     * afterwards.
     */
    val saveEnabled = mutableStateOf(true)
    val testEnabled = mutableStateOf(false)
    val showDeleteConfirm = mutableStateOf(false)
    val showPrinterModeTips = mutableStateOf(false)
    val showConfirmSheet = mutableStateOf(false)
    private val usbListVisible = mutableStateOf(false)

    /** The printer once saved; the delete action acts on it. */
    private var saved: PrinterEntity? = null

    fun nameState(): MutableState<String> = printerName
    fun paperSizeState(): MutableState<Int> = paperSize
    fun usbDeviceListVisible(): MutableState<Boolean> = usbListVisible
    fun usbDevices(): List<UsbDevice> = devices.value
    /**
     * True only after a save in this view model.
     */
    fun isAppBarActionEnabled() = saved != null

    fun setPaperSize(size: Int) {
        paperSize.value = size
    }

    fun selectConnectMethod(method: String) {
        connectMethod.value = method
        // Picking USB refreshes the list at once, so the dropdown does not show a stale set of
        // devices.
        if (method == "usb") refreshDevices()
    }

    fun selectUsbDevice(device: UsbDevice) {
        usbDevice.value = device
    }

    fun refreshDevices() {
        // Takes a snapshot of the devices attached now; the list is not updated when devices are
        // plugged in or removed.
        devices.value = (context.getSystemService(Context.USB_SERVICE) as UsbManager).deviceList.values.toList()
    }

    /**
     * Lists bonded devices only; with no Bluetooth adapter the list is empty.
     */
    @SuppressLint("MissingPermission")
    fun bluetoothDevices(): List<BluetoothDevice> =
        BluetoothAdapter.getDefaultAdapter()?.bondedDevices.orEmpty().toList()

    /** Checks that a printer answers at the entered network address. */
    fun searchLmPrinter() {
        viewModelScope.launch {
            // Runs on IO; any exception from connect counts as not found.
            val found = withContext(Dispatchers.IO) { runCatching { PrinterManager.connect(printer()) }.isSuccess }
            ToastUtils.showShort(if (found) R.string.printer_found else R.string.printer_not_found)
        }
    }

    /**
     * Returns the Job so save can wait for the test print to finish.
     */
    fun onTestClick(): Job = viewModelScope.launch {
        val printed = withContext(Dispatchers.IO) {
            // The test page is built for the same entity it is printed on.
            runCatching { printer().let { PrinterManager.print(it, ReceiptPrinter.testPage(it)) } }.isSuccess
        }
        if (!printed) ToastUtils.showShort(R.string.printer_not_found)
    }

    /** Saves, or opens the sheet while no brand is chosen. */
    suspend fun onSaveClick(openSheet: suspend () -> Unit) {
        // A blank brand opens the sheet instead of saving.
        if (brand.value.isBlank()) openSheet() else save()
    }

    fun savePrinter() {
        viewModelScope.launch { save() }
    }

    fun onDeleteClick() {
        showDeleteConfirm.value = true
    }

    /**
     * Hides the dialog first. With nothing saved, it only finishes the activity; otherwise it
     * finishes after the delete returns.
     */
    fun deletePrinter(activity: Activity) {
        showDeleteConfirm.value = false
        viewModelScope.launch {
            // Deletes by the saved printer's shop_id and sn.
            saved?.let { printerRepository.deletePrinter(it.shop_id, it.sn) }
            activity.finish()
        }
    }

    private suspend fun save() {
        val shopId = userRepository.getUserInfo()?.user?.shopId.orEmpty()
        // The user's shop id replaces the one carried over from saved. The stored entity becomes
        // saved, so the next save reuses its id.
        val printer = printerRepository.savePrinter(printer().copy(shop_id = shopId))
        saved = printer
        // The upload result only chooses the toast; the local save stands either way.
        val synced = printerRepository.uploadLocalPrinterSetting(printer).isSuccess
        // join makes the toast wait until the test print is done.
        if (testEnabled.value) onTestClick().join()
        ToastUtils.showShort(if (synced) R.string.printer_saved else R.string.printer_saved_not_synced)
    }

    /**
     * id is 0 until saved. sn comes from the Bluetooth address, the USB deviceName, or else the
     * trimmed LAN address. Brand "universal" gives type "universal_receipt".
     */
    private fun printer() = PrinterEntity(
        id = saved?.id ?: 0,
        shop_id = saved?.shop_id.orEmpty(),
        sn = when (connectMethod.value) {
            "bluetooth" -> bluetoothDevice.value?.address
            "usb" -> usbDevice.value?.deviceName
            else -> lanAddress.trim()
        }.orEmpty(),
        name = printerName.value.trim(),
        type = "${brand.value}_receipt",
        connect_method = connectMethod.value,
        paper_size = paperSize.value,
        enable_printing = saveEnabled.value,
    )
}
