/*
 * Runs local printers end to end: the printer list and add-printer screens through their Compose
 * semantics, PrinterRepository printing order content fetched from BackendServer to a
 * NetworkPrinter, and auto-printing of pushed orders. Each instance starts both, signs in the
 * owner in init, and closes both after the test. Screen checks poll through waitUntil, which
 * replays Compose's dispatch, runs the main looper's due messages and sleeps, because the app's
 * calls answer on other threads. Orders are created straight in server.state under its lock rather
 * than over HTTP.
 */
package com.fensaren.phone_app.di

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.data.ws.model.CustomData
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.phone_app.main.view_model.MainViewModel
import com.fensaren.phone_app.main.view_model.WebSocketViewModel
import com.fensaren.phone_printer.add_printer.activity.AddPrinterActivity
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel
import com.fensaren.phone_printer.bluetooth_printer.view_model.AutoPrintViewModel
import com.fensaren.phone_printer.printer_type_list.activity.PrinterTypeListActivity
import com.google.gson.Gson
import com.google.gson.JsonParser
import dao.PrinterDao
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.printer.NetworkPrinter
import stubs.server.BackendServer
import stubs.server.Call
import stubs.server.createOrder

/** Local printers against the backend stand-in and a stand-in network printer, as the owner of shop 1001. */
@RunWith(RobolectricTestRunner::class)
class PrintersTest {
    private val server = BackendServer().start().useInApp()
    /**
     * Its address serves as the printer's sn and as the LAN address typed into the add page, so
     * every print goes to this device.
     */
    private val device = NetworkPrinter()
    private val app = RuntimeEnvironment.getApplication()
    private val retrofit = NetworkModule.retrofit(NetworkModule.okHttpClient(), NetworkModule.gson())
    private val users = UserRepository(app, ApiModule.userApi(retrofit))
    private val printers = PrinterRepository(PrinterDao(app), ApiModule.printerApi(retrofit))
    /**
     * The LAN printer entity that the repository tests save, upload and print to, for shop 1001.
     */
    private val lanPrinter = PrinterEntity(shop_id = "1001", sn = device.address, name = "Counter", type = "universal_receipt", connect_method = "lan")

    init {
        // Blocks until login finishes, so every test starts signed in; getOrThrow fails the
        // instance on a failed login.
        runBlocking { LoginRepository(ApiModule.loginApi(retrofit), ApiModule.userApi(retrofit), users).login("owner", "owner123").getOrThrow() }
    }

    @After
    fun stop() {
        // The device is closed before the server, and both close after every test whatever its
        // result.
        device.close()
        server.shutdown()
    }

    /**
     * Holds server.state's lock while creating, as every direct read of the state in this class
     * does. For ("5001", "5003") the dishes become
     * {"sku_id":"5001","quantity":1},{"sku_id":"5003","quantity":1}.
     */
    private fun order(vararg skus: String) = synchronized(server.state) {
        val dishes = skus.joinToString(",") { """{"sku_id":"$it","quantity":1}""" }
        server.state.createOrder(Call(JsonParser.parseString("""{"shop_id":"1001","dishes":[$dishes]}""").asJsonObject, null)).order_id
    }

    @Test
    fun aNetworkPrinterIsAddedTestPrintedAndCounted() {
        val list = Robolectric.buildActivity(PrinterTypeListActivity::class.java).setup().get()
        // Counts are read only once this label is shown, so the list has loaded.
        waitFor(list, "Cloud printers")
        // counts keeps every all-digit text in screen order. The first number becomes 1 after the
        // save below, and the second stays 2.
        assertEquals(listOf("0", "2"), counts(list))
        click(list, "Add printer")
        // Takes the intent the click started, and the next line launches it as the app would.
        val started = shadowOf(list).nextStartedActivity
        assertEquals(AddPrinterActivity::class.java.name, started.component!!.className)

        val page = Robolectric.buildActivity(AddPrinterActivity::class.java, started).setup().get()
        // These fields are set on the model fetched from the page's ViewModelStore. The test
        // relies on its buttons reading this same instance.
        ViewModelProvider(page)[AddPrinterViewModel::class.java].apply {
            printerName.value = "Counter"
            selectConnectMethod("lan")
            lanAddress = device.address
        }
        click(page, "Test print")
        // The test print must reach the device before the test goes on to saving.
        assertTrue("Printer test" in device.await("Printer test"))
        click(page, "Save printer")
        // Saving reaches the backend asynchronously, so the test polls the server's printer list
        // for the device's address.
        waitUntil { synchronized(server.state) { server.state.printers.any { it.get("sn").asString == device.address } } }

        // A fresh list screen loads the counts again and now includes the saved printer.
        val again = Robolectric.buildActivity(PrinterTypeListActivity::class.java).setup().get()
        waitUntil { counts(again) == listOf("1", "2") }
    }

    @Test
    fun anOrderIsPrintedFromTheBackendContentAndPrintersSyncWithTheBackend() = runBlocking {
        val orderId = order("5001", "5003")
        // Fetches the receipt content for the order from the backend and prints it to the LAN
        // printer.
        printers.queryContentAndPrint("1001", orderId, "receipt", printerEntity = lanPrinter)
        val receipt = device.await("Total")
        assertTrue(listOf(orderId, "1x Nasi Lemak", "1x Chicken Rice", "Thank you for dining with us").all { it in receipt })

        // The device keeps the text of earlier jobs as well.
        printers.queryContentAndPrint("1001", order("5001", "5003"), "kitchen", printerEntity = lanPrinter, kitchenSetting = KitchenSetting(split_by_dish = true))
        // No text is awaited here, so a fixed pause lets the kitchen jobs arrive before counting.
        Thread.sleep(300)
        // split gives one more piece than the sequence occurs. The receipt plus one kitchen ticket
        // for each of the two dishes makes 3 occurrences.
        assertEquals(3, device.text().split("\u001DV").size - 1)

        var failed = false
        // The assertion right after needs the failure callback to have run by the time this call
        // returns.
        printers.queryContentAndPrint("1001", "no-such-order", "receipt", printerEntity = lanPrinter) { failed = true }
        assertTrue(failed)

        // The returned entity carries the id that the delete below uses.
        val saved = printers.savePrinter(lanPrinter)
        assertTrue(printers.uploadLocalPrinterSetting(saved).isSuccess)
        printers.deletePrinterById(saved.id)
        // After the local row is deleted, both reads still give back the entity exactly as it was
        // saved and uploaded.
        assertEquals(listOf(saved), printers.queryLocalPrinterSetting("1001").getOrThrow())
        assertEquals(listOf(saved), printers.getBluetoothPrinterList("1001"))
    }

    @Test
    fun aPushedNewOrderIsAutoPrintedOnlyWhileAPrinterPrintsOrders() {
        val main = MainViewModel(users, ShopRepository(app, ApiModule.shopApi(retrofit), ApiModule.experienceModeApi(retrofit)), printers)
        val autoPrint = AutoPrintViewModel(users, printers)
        val socket = WebSocketViewModel(NetworkModule.okHttpClient(), Gson())
        // Forwards a pushed event to auto-printing only when its msg_type and custom_data_type
        // match and the main model reports auto print enabled at that moment.
        socket.setEventCallback {
            if (it.msg_type == "OrderPin:Print:LocalAutoPrint" && main.isAutoPrintEnabled() && it.custom_data_type == 100001) {
                autoPrint.autoPrint(Gson().fromJson(it.custom_data, CustomData::class.java))
            }
        }
        // A printer with printing switched off is uploaded first, so sync must leave auto print
        // disabled.
        runBlocking { printers.uploadLocalPrinterSetting(printers.savePrinter(lanPrinter.copy(enable_printing = false))) }
        // syncLocalPrinters returns its Job, and the test polls until that job completes before
        // reading the flag.
        main.syncLocalPrinters().let { job -> waitUntil { job.isCompleted } }
        assertFalse(main.isAutoPrintEnabled())

        // single() requires exactly one local printer, the one saved above, and switches its
        // printing on.
        runBlocking { printers.uploadLocalPrinterSetting(printers.getPrinters("1001").single().copy(enable_printing = true)) }
        main.syncLocalPrinters().let { job -> waitUntil { job.isCompleted } }
        assertTrue(main.isAutoPrintEnabled())
        val orderId = order("5001")
        // The push repeats on every round, so a push sent before the socket is listening cannot
        // fail the test. Each round waits briefly (500) for the id to print.
        waitUntil {
            server.push("OrderPin:Print:LocalAutoPrint", orderId, 100001, mapOf("order_id" to orderId))
            orderId in device.await(orderId, 500)
        }
        // Closes the socket connection opened for this test.
        socket.release()
    }

    private fun counts(activity: Activity) = nodes(activity).mapNotNull { text(it) }.filter { it.all(Char::isDigit) }

    /**
     * Joins every Text entry of a node into one string, or gives null when the node has none.
     */
    private fun text(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }

    private fun waitFor(activity: Activity, label: String) = waitUntil { nodes(activity).any { text(it) == label } }

    /**
     * Calls the node's click action directly, without touch events, on the first node whose whole
     * text equals the label.
     */
    private fun click(activity: Activity, label: String) {
        waitFor(activity, label)
        nodes(activity).first { text(it) == label && SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /**
     * Each of the 250 rounds replays Compose's dispatch, runs the main looper's messages due now
     * without moving its clock, then sleeps 20 ms.
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(250) {
            resumeCompose()
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /**
     * Reads merged semantics, so a clickable row carries its children's texts, from every Compose
     * root under the activity window.
     */
    private fun nodes(activity: Activity) = roots(activity.window.decorView).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    /**
     * Stops at the first Compose root on each branch and searches only inside view groups.
     */
    private fun roots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }
}
