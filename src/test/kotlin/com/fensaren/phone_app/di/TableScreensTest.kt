/*
 * Drives the table screens through their Compose semantics: table search, the table grid fragment
 * and table detail. It checks results through TableRepository calls to BackendServer. Each
 * instance starts the server and signs in the owner in init, and orders are created straight in
 * server.state under its lock. Every activity built is recorded in screens and torn down after the
 * test, before the looper is idled and the server shut down. Unlike the printer tests, waitUntil
 * here moves the looper clock 20 ms each round. nodes lays out every root before reading and also
 * searches shown dialogs, so dialog choices can be clicked.
 */
package com.fensaren.phone_app.di

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.phone_common.model.LoadState
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.table.model.TableBadgeEventModel
import com.alibaba.android.arouter.launcher.ARouter
import com.fensaren.phone_manage.manage.activity.TransferActivity
import com.fensaren.phone_table.R
import com.fensaren.phone_table.table.fragment.TableFragment
import com.fensaren.phone_table.table.activity.SearchTableActivity
import com.fensaren.phone_table.table_detail.activity.TableDetailActivity
import com.fensaren.project_common.utils.PriceFormatter
import com.google.gson.JsonParser
import dao.PrinterDao
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.printer.NetworkPrinter
import stubs.server.BackendServer
import stubs.server.Call
import stubs.server.createOrder
import stubs.server.pay
import tables.TableEventBus

/** The table screens against the backend stand-in, signed in as the seeded owner of shop 1001. */
@RunWith(RobolectricTestRunner::class)
class TableScreensTest {
    /**
     * Started in a property initializer above the init block, so login below already has a server
     * to call.
     */
    private val server = BackendServer().start().useInApp()
    private val retrofit = NetworkModule.retrofit(NetworkModule.okHttpClient(), NetworkModule.gson())
    private val users = UserRepository(RuntimeEnvironment.getApplication(), ApiModule.userApi(retrofit))
    /**
     * Reads table status and order totals back from the backend, independent of what the screens
     * show.
     */
    private val tables = TableRepository(ApiModule.tableApi(retrofit))

    init {
        // Blocks until login finishes; getOrThrow fails the instance when login fails.
        runBlocking { LoginRepository(ApiModule.loginApi(retrofit), ApiModule.userApi(retrofit), users).login("owner", "owner123").getOrThrow() }
    }

    /**
     * Filled by every test that builds an activity, so stop can destroy each one.
     */
    private val screens = mutableListOf<ActivityController<out Activity>>()

    @After
    fun stop() {
        // Every recorded activity is paused, stopped and destroyed, so none keeps running into the
        // next test.
        screens.forEach { it.pause().stop().destroy() }
        // Runs the messages the teardown posted while the server is still up.
        shadowOf(Looper.getMainLooper()).idle()
        server.shutdown()
    }

    private fun order(tableId: String, skuId: String = "5001", quantity: Int = 2, more: String = "") = synchronized(server.state) {
        val body = """{"shop_id":"1001","table_id":"$tableId","dishes":[{"sku_id":"$skuId","quantity":$quantity}$more]}"""
        server.state.createOrder(Call(JsonParser.parseString(body).asJsonObject, null)).order_id
    }

    /**
     * Reads status from the unpaged table list by table number. first throws if the shop has no
     * such table.
     */
    private fun status(tableNum: String) = runBlocking {
        tables.getTableListNoPaging("1001").getOrThrow().items!!.first { it.table_num == tableNum }.status
    }

    @Test
    fun movingAnOrderEmptiesItsTableAndBusiesTheOther() {
        val orderId = order("101")
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchTableActivity::class.java)
        val controller = Robolectric.buildActivity(SearchTableActivity::class.java, intent)
        // These fields are set on the instance before setup, so the activity's creation already
        // sees the order and its table.
        controller.get().apply { this.orderId = orderId; tableId = "101"; tableNumber = "A1" }
        val activity = controller.setup().also { screens += it }.get()
        // The ordered table is to_pay and the target is empty before the move.
        assertEquals("to_pay" to "empty", status("A1") to status("A2"))

        // Tapping a table's label moves the order to that table.
        click(activity, "A2")
        // The screen finishes by itself once the move succeeds, returning RESULT_OK.
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("empty" to "to_pay", status("A1") to status("A2"))
    }

    @Test
    fun theGridPagesTheShopTablesByGroupAndStatusAndCountsNewOrders() {
        val orderId = order("101")
        // Nothing in this version opens the grid; its route gives it.
        val grid = ARouter.getInstance().build("/phone_table/table").navigation() as TableFragment
        // Only a host for the fragment; commitNow attaches the fragment at once, before any
        // polling.
        val activity = Robolectric.buildActivity(TransferActivity::class.java).setup().also { screens += it }.get()
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, grid).commitNow()
        val viewModel = grid.viewModel
        // Keeps two-character texts starting with A or B, in screen order, and needs them to equal
        // the given list exactly.
        fun shows(vararg nums: String) = texts(activity).filter { it.length == 2 && it[0] in "AB" } == nums.toList()
        waitUntil { shows("A1", "A2", "A3", "B1", "B2") }

        val filter = viewModel.filterBarState()
        // Selects the Terrace group by its index in the filter bar.
        filter.selectedGroup(filter.groupDataList.indexOfFirst { it.name == "Terrace" })
        viewModel.onFilterChanged(filter)
        waitUntil { shows("B1", "B2") }
        // With the group index set to -1 and status index 2, only A1, the table holding the order,
        // remains listed.
        filter.selectedGroup(-1)
        filter.selectedStatus(2)
        viewModel.onFilterChanged(filter)
        waitUntil { shows("A1") }

        // Emits a badge for table 101 carrying the new order id, as a pushed event would.
        runBlocking { TableEventBus.emitTableBadge(TableBadgeEventModel("101", orderId)) }
        // The badge count for the one order appears on screen as "1".
        waitUntil { "1" in texts(activity) }
        assertEquals(listOf(orderId), viewModel.badges()["101"]!!.orderIdList)
    }

    @Test
    fun returningADishInTableDetailLowersTheOrderTotal() {
        val orderId = order("101")
        // Reads the receivable total from the backend's table detail, not from the screen.
        fun total() = runBlocking { tables.getTableDetail(orderId, "1001").getOrThrow().fare!!.receivable_total!! }
        val before = total()
        val activity = tableDetail(orderId)
        // The opening total is shown before any dish is touched, which proves the detail has
        // loaded.
        waitUntil { PriceFormatter.format(before) in texts(activity) }
        // The return takes three taps: the dish, then return dish, then the reason.
        click(activity, "Nasi Lemak")
        click(activity, activity.getString(R.string.table_return_dish))
        click(activity, activity.getString(R.string.table_reason_customer_request))
        // After the screen shows the formatted 1290, the backend total must have dropped and must
        // be the one the screen shows.
        waitUntil { PriceFormatter.format(1290) in texts(activity) }
        val after = total()
        assertTrue(after < before)
        waitUntil { PriceFormatter.format(after) in texts(activity) }
    }

    @Test
    fun cancellingAnOrderClosesTheDetailAndFreesTheTableUnlessPartPaid() {
        val paidId = order("102")
        // Pays 100 in cash on the order at table 102 directly in the state, so the order is part
        // paid.
        synchronized(server.state) { server.state.pay(server.state.order(paidId), 100, "cash", "cash") }
        val paid = tableDetail(paidId)
        cancel(paid)
        // A part-paid order refuses to cancel. The screen stays open, and its refresh state ends
        // as Error.
        waitUntil { paid.viewModel.events.value?.event == "cancel_order_fail" }
        assertEquals(false, paid.isFinishing)
        assertEquals(LoadState.Error, paid.viewModel.refreshState.value)

        // The unpaid order at 101 cancels; its screen finishes and table A1 is empty again.
        val activity = tableDetail(order("101"))
        cancel(activity)
        waitUntil { activity.isFinishing }
        assertEquals("empty", status("A1"))
    }

    @Test
    fun kitchenTicketsPrintEachSubOrderWithOnlyItsDishes() {
        val device = NetworkPrinter()
        val app = RuntimeEnvironment.getApplication()
        runBlocking {
            // Saves the device locally as a LAN printer for shop 1001 and refreshes the shop's
            // module settings cache before printing.
            PrinterDao(app).savePrinter(PrinterEntity(shop_id = "1001", sn = device.address, name = "Kitchen", type = "universal_receipt", connect_method = "lan"))
            ShopRepository(app, ApiModule.shopApi(retrofit), ApiModule.experienceModeApi(retrofit)).updateShopModuleSettingCache("1001")
        }
        // Teh Tarik Iced and a Large Nasi Lemak with Sambal and Hot, then a Chicken Rice.
        val orderId = order("101", "5012", 1, """,{"sku_id":"5002","quantity":1,"extras":[{"id":"6102"},{"id":"6212"}]}""").also { order("101", "5003", 1) }
        // orderId is the first order's id, since also returns it after the second order is placed
        // at the same table.
        val activity = tableDetail(orderId)
        click(activity, activity.getString(R.string.table_print))
        click(activity, activity.getString(R.string.table_print_kitchen))
        // Two tickets give two occurrences of the sequence, so the split yields 3 pieces.
        waitUntil { device.text().split("\u001DV").size == 3 }
        // Drops the text after the last sequence, leaving one entry per ticket.
        val tickets = device.text().split("\u001DV").dropLast(1)
        device.close()
        val lines = listOf("1x Teh Tarik", "  Iced\n", "1x Nasi Lemak", "  Large, Sambal, Hot\n", "1x Chicken Rice", "  Regular\n")
        // Pairs the expected lines found in a ticket with the text after "Total" up to the line
        // end.
        fun ticket(text: String) = lines.filter { it in text } to text.substringAfter("Total").substringBefore("\n").trim()
        // The tickets are compared as a set, so their print order does not matter. The first four
        // lines go with 2240 and the last two with 1100.
        assertEquals(setOf(lines.take(4) to PriceFormatter.format(2240), lines.drop(4) to PriceFormatter.format(1100)), tickets.map(::ticket).toSet())
    }

    /**
     * orderId is set on the instance before setup, so creation loads that order.
     */
    private fun tableDetail(orderId: String): TableDetailActivity {
        val controller = Robolectric.buildActivity(TableDetailActivity::class.java)
        controller.get().orderId = orderId
        return controller.setup().also { screens += it }.get()
    }

    /**
     * Tap order: cancel order, confirm, then the reason.
     */
    private fun cancel(activity: Activity) {
        click(activity, activity.getString(R.string.table_cancel_order))
        click(activity, activity.getString(R.string.common_confirm))
        click(activity, activity.getString(R.string.table_reason_customer_request))
    }

    /**
     * Each of the 250 rounds replays Compose's dispatch and advances the looper 20 ms, so delayed
     * messages run too, then sleeps 20 ms.
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(250) {
            resumeCompose()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /**
     * Includes the window of every shown dialog and lays out each Compose root first, so newly
     * composed content already has nodes when read.
     */
    private fun nodes(activity: Activity) = (listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().map { it.window!!.decorView })
        .flatMap { roots(it) }.onEach { it.measureAndLayoutForTest() }.flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    private fun texts(activity: Activity) = nodes(activity).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /**
     * Matches a node with a click action and a Text entry exactly equal to the label. The node is
     * looked up again after the wait, since earlier nodes may be stale.
     */
    private fun click(activity: Activity, label: String) {
        fun target() = nodes(activity).firstOrNull { n ->
            n.config.getOrNull(SemanticsActions.OnClick) != null && n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true
        }
        waitUntil { target() != null }
        target()!!.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /**
     * Stops at the first Compose root on each branch and searches only inside view groups.
     */
    private fun roots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }
}
