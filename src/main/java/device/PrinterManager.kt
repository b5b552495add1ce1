/*
 * Keeps one open OutputStream per printer sn and opens it according to connect_method: a TCP
 * socket, a Bluetooth RFCOMM socket or a USB bulk endpoint. connect opens a stream ahead of use.
 * print reuses or opens the stream; on an IOException it closes and drops that stream, opens a
 * fresh one and tries once more, so a second failure propagates to the caller. The public methods
 * synchronize on the object, so connects, jobs and removals for all printers run one at a time.
 */
package device

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbManager
import com.blankj.utilcode.util.Utils
import com.fensaren.export_db.entity.PrinterEntity
import java.io.IOException
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.util.UUID

/**
 * The phone's open connections to its local printers, by sn. A job on a broken connection opens it
 * again once before it fails.
 */
object PrinterManager {
    /**
     * Service UUID used to open the Bluetooth RFCOMM socket.
     */
    private val SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    private const val LAN_PORT = 9100
    private const val TIMEOUT_MS = 3000
    /**
     * Keyed by sn: host or host:port for LAN, the device address for Bluetooth, and the UsbManager
     * device name for USB.
     */
    private val connections = HashMap<String, OutputStream>()

    @Synchronized
    fun connect(printer: PrinterEntity) {
        // Does nothing if a stream for this sn is already open. If open throws, nothing is stored
        // and the exception reaches the caller.
        connections.getOrPut(printer.sn) { open(printer) }
    }

    /** Sends the bytes to the printer; throws IOException when it can't be reached. */
    @Synchronized
    fun print(printer: PrinterEntity, data: ByteArray) {
        try {
            connections.getOrPut(printer.sn) { open(printer) }.apply { write(data); flush() }
        } catch (e: IOException) {
            removePrinter(printer.sn)
            connections.getOrPut(printer.sn) { open(printer) }.apply { write(data); flush() }
        }
    }

    @Synchronized
    fun removePrinter(sn: String) {
        // The entry is removed before closing, and any close error is ignored.
        runCatching { connections.remove(sn)?.close() }
    }

    private fun open(printer: PrinterEntity): OutputStream = when (printer.connect_method) {
        "lan" -> Socket().run {
            // sn is host or host:port. "printer:9101" connects to port 9101. "printer" has no
            // colon, so the whole sn is the host and the empty port part falls back to 9100.
            val host = printer.sn.substringBeforeLast(':')
            // The connect attempt waits up to 3000 ms.
            connect(InetSocketAddress(host, printer.sn.substringAfterLast(':', "").toIntOrNull() ?: LAN_PORT), TIMEOUT_MS)
            getOutputStream()
        }
        "bluetooth" -> @Suppress("MissingPermission") BluetoothAdapter.getDefaultAdapter()
            .getRemoteDevice(printer.sn).createRfcommSocketToServiceRecord(SPP).run { connect(); outputStream }
        "usb" -> openUsb(printer.sn)
        else -> throw IOException("unknown connect method ${printer.connect_method}")
    }

    /** The bulk OUT endpoint of the USB printer named deviceName. */
    private fun openUsb(deviceName: String): OutputStream {
        val manager = Utils.getApp().getSystemService(Context.USB_SERVICE) as UsbManager
        val device = manager.deviceList[deviceName] ?: throw IOException("USB printer $deviceName not attached")
        val connection = manager.openDevice(device) ?: throw IOException("USB printer $deviceName not allowed")
        // Prefers an interface of the printer class and falls back to the first interface.
        val usbInterface = (0 until device.interfaceCount).map(device::getInterface)
            .firstOrNull { it.interfaceClass == UsbConstants.USB_CLASS_PRINTER } ?: device.getInterface(0)
        // The endpoint must be bulk OUT; first throws NoSuchElementException when the interface
        // has none.
        val endpoint = (0 until usbInterface.endpointCount).map(usbInterface::getEndpoint)
            .first { it.type == UsbConstants.USB_ENDPOINT_XFER_BULK && it.direction == UsbConstants.USB_DIR_OUT }
        // force = true detaches any kernel driver that holds the interface.
        connection.claimInterface(usbInterface, true)
        return object : OutputStream() {
            override fun write(b: Int) = write(byteArrayOf(b.toByte()))
            override fun write(b: ByteArray, off: Int, len: Int) {
                // Sends only the off to off+len slice. A negative bulkTransfer result becomes an
                // IOException, so print's single retry applies to USB as well.
                if (connection.bulkTransfer(endpoint, b.copyOfRange(off, off + len), len, TIMEOUT_MS) < 0) {
                    throw IOException("USB write failed")
                }
            }
            // Closing releases the whole device connection.
            override fun close() = connection.close()
        }
    }
}
