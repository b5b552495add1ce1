// Stand-in for a network (LAN) receipt printer: a socket server on 127.0.0.1 that keeps every byte
// it is sent, as an ESC/POS printer's raw port (9100) receives them. Bluetooth and USB printers are
// reached through Robolectric's shadows of BluetoothSocket and UsbDeviceConnection instead.
package stubs.printer

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

class NetworkPrinter(port: Int = 0) : Closeable {
    private val server = ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))
    private val received = ByteArrayOutputStream()

    /** The address a printer setting names: "127.0.0.1:<port>". */
    val address get() = "127.0.0.1:${server.localPort}"

    init {
        thread(isDaemon = true, name = "network-printer") {
            while (true) {
                val socket = try { server.accept() } catch (e: IOException) { break }
                thread(isDaemon = true) {
                    socket.use {
                        val buffer = ByteArray(4096)
                        while (true) {
                            val n = try { it.getInputStream().read(buffer) } catch (e: IOException) { -1 }
                            if (n < 0) break
                            synchronized(received) { received.write(buffer, 0, n) }
                        }
                    }
                }
            }
        }
    }

    /** Everything printed so far, as text. */
    fun text(): String = synchronized(received) { received.toString(Charsets.UTF_8.name()) }

    /** Waits up to timeoutMs for the printed text to contain the given text. */
    fun await(expected: String, timeoutMs: Long = 5000): String {
        val end = System.currentTimeMillis() + timeoutMs
        while (expected !in text() && System.currentTimeMillis() < end) Thread.sleep(20)
        return text()
    }

    override fun close() = server.close()
}
