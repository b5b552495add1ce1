/*
 * Tests set up orders directly in the server state, under its lock, with createOrder and pay. They
 * then open the order detail activities with intent extras, tap their Compose texts, and wait
 * until the server's Order object or the page's view model reaches the expected status. Some steps
 * instead go through the app's repositories on a Retrofit from NetworkModule, to take in GoFood
 * orders or read the day's report. Dialog content is searched separately through inDialog, since
 * it lives in its own window.
 */
package com.fensaren.phone_order.order_detail

import android.app.Activity
import android.content.Intent
import api.GoFoodApi
import api.ReportApi
import com.fensaren.data.report.repository.ReportRepository
import com.fensaren.data.delivery.go_food.GoFoodRepository
import com.fensaren.phone_app.di.ManageScreens.click
import com.fensaren.phone_app.di.ManageScreens.nodes
import com.fensaren.phone_app.di.ManageScreens.texts
import com.fensaren.phone_app.di.ManageScreens.waitForText
import com.fensaren.phone_app.di.ManageScreens.waitUntil
import com.fensaren.phone_app.di.NetworkModule
import com.fensaren.phone_app.di.signIn
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import android.view.View
import android.view.ViewGroup
import com.fensaren.phone_order.history_online_order_detail.activity.HistoryOnlineOrderDetailActivity
import com.fensaren.phone_order.parent_order_detail.activity.ParentOrderDetailActivity
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import com.fensaren.project_common.utils.PriceFormatter
import orders.OrderEventBus
import org.robolectric.shadows.ShadowDialog
import com.fensaren.phone_order.online_order.activity.OnlineOrderDetailActivity
import com.fensaren.phone_order.sub_order_detail.activity.SubOrderDetailActivity
import com.google.gson.JsonParser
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
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer
import stubs.server.Call
import stubs.server.Order
import stubs.server.createOrder
import stubs.server.pay
import stubs.server.str

/** The order detail pages (sub-order, online order, past online order) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class OrderDetailTest {
    private val server = BackendServer().start().useInApp()

    @After
    fun stop() = server.shutdown()

    /** A guest's order at table 102 (its sub-order waits for confirmation), or the staff's when [origin] is "pos". */
    private fun order(origin: String = "qr", quantity: Int = 2): Order = synchronized(server.state) {
        // The quantity goes straight into the JSON; the table is always 102.
        val body = """{"shop_id":"1001","table_id":"102","dishes":[{"sku_id":"5001","quantity":$quantity}]}"""
        // The call is made as the seeded manager; first throws if that user is missing.
        server.state.createOrder(Call(JsonParser.parseString(body).asJsonObject, server.state.users.first { it.str("username") == "manager" }), origin)
    }

    private fun <A : Activity> open(type: Class<A>, vararg extras: Pair<String, Any>): A {
        val intent = Intent(RuntimeEnvironment.getApplication(), type)
        // Booleans stay boolean extras; every other value is put as its string, so ids and numbers
        // arrive as strings.
        extras.forEach { (k, v) -> if (v is Boolean) intent.putExtra(k, v) else intent.putExtra(k, v.toString()) }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun aGuestsSubOrderIsConfirmedAndThePageClosesWithOk() {
        signIn("manager")
        val order = order()
        // single expects a fresh order to hold exactly one sub-order.
        val page = open(SubOrderDetailActivity::class.java, "sub_order_id" to order.sub_orders.single().sub_order_id)
        click(page, "Confirm sub-order")
        waitUntil { page.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        // Both statuses are read under the lock in one step, since the server thread writes them.
        assertEquals(listOf("CONFIRMED", "UNPAID"), synchronized(server.state) { listOf(order.sub_orders.single().status, order.status) })
    }

    @Test
    fun aCancelledSubOrderLeavesTheFareAndOnlyAWaitingOneCanBeChanged() {
        signIn("manager")
        val order = order("pos")
        // A second order at table 102 joins the counter order. The test expects it as that order's
        // last sub-order, still waiting.
        order()
        val waiting = order.sub_orders.last()
        val before = synchronized(server.state) { server.state.fare(order).unpaid_total }
        val page = open(SubOrderDetailActivity::class.java, "sub_order_id" to waiting.sub_order_id)
        click(page, "Cancel sub-order")
        click(page, "Confirm")
        waitUntil { page.isFinishing }
        assertEquals(listOf("CANCELLED", "UNPAID"), synchronized(server.state) { listOf(waiting.status, order.status) })
        assertTrue(synchronized(server.state) { server.state.fare(order).unpaid_total } < before)

        // A confirmed sub-order shows no actions: the page stays open.
        val confirmed = open(SubOrderDetailActivity::class.java, "sub_order_id" to order.sub_orders.first().sub_order_id)
        // Waiting for the page title lets it render before the check that it did not finish.
        waitForText(confirmed, "Sub-order")
        assertFalse(confirmed.isFinishing)
    }

    /** The shop takes in the platform's orders, as the order list does when it syncs. */
    private fun takeInGoFoodOrders() = runBlocking {
        // querySyncOrderList makes the server add shop 1001's GoFood orders, which the tests then
        // find by remark.
        val retrofit = NetworkModule.retrofit(NetworkModule.okHttpClient(), NetworkModule.gson())
        GoFoodRepository(retrofit.create(GoFoodApi::class.java)).querySyncOrderList("1001")
    }

    @Test
    fun aNewOnlineOrderIsAcceptedThenMarkedReady() {
        signIn("manager")
        takeInGoFoodOrders()
        // first throws if the sync added no order with this remark.
        val order = synchronized(server.state) { server.state.orders.first { it.remark == "F-880003" } }
        // The page opens in the to_accept stage, where Accept is offered.
        val page = open(OnlineOrderDetailActivity::class.java, "order_id" to order.order_id, "order_status" to "to_accept")
        click(page, "Accept")
        // Accept moves the server's order to UNPAID, and Ready then moves it to PAID.
        waitUntil { order.status == "UNPAID" }
        click(page, "Ready")
        waitUntil { order.status == "PAID" }
    }

    @Test
    fun cancellingAPaidOnlineOrderFailsWithAToast() {
        signIn("manager")
        takeInGoFoodOrders()
        val order = synchronized(server.state) { server.state.orders.first { it.remark == "F-880001" } }
        // back_main is a boolean extra, so it takes the Boolean branch of open.
        val page = open(HistoryOnlineOrderDetailActivity::class.java, "order_id" to order.order_id, "back_main" to false)
        // Paid at the stand-in after the page showed it open.
        waitForText(page, "Cancel order")
        // Paying after the page shows Cancel order makes the later cancel fail at the server.
        synchronized(server.state) { server.state.pay(order, server.state.fare(order).unpaid_total, "cash", "cash") }
        click(page, "Cancel order")
        click(page, "Confirm")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Failed" }
        assertEquals("PAID", order.status)
    }

    private fun detail(orderId: String) = open(ParentOrderDetailActivity::class.java, "order_id" to orderId)

    /**
     * value is null until the detail loads, so callers use safe calls.
     */
    private fun ParentOrderDetailActivity.order() = ViewModelProvider(this)[ParentOrderDetailViewModel::class.java].orderDetail().value

    /** The nodes showing [label] in the dialog on top of the page, once it shows. */
    private fun inDialog(label: String): List<SemanticsNode> {
        // Walks the dialog's view tree depth first and collects every ViewRootForTest, since
        // Compose content in a dialog is outside the activity's nodes.
        fun roots(v: View): List<ViewRootForTest> = if (v is ViewRootForTest) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } }.orEmpty()
        // Only the latest dialog counts, and only while it shows. A merged semantics node is kept
        // if any of its texts equals label.
        fun nodes() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { d -> roots(d.window!!.decorView).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) } }.orEmpty()
            .filter { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true }
        // nodes is computed again after the wait, since the first look may come before the dialog
        // shows.
        waitUntil { nodes().isNotEmpty() }
        return nodes()
    }

    /**
     * Several nodes may carry the label; the first one with a click action is tapped by invoking
     * it directly.
     */
    private fun tapInDialog(label: String) =
        inDialog(label).first { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!.invoke()

    /** Routes opened without an activity start from the application of this test. */
    private fun routeFromThisApplication() = Class.forName("com.alibaba.android.arouter.launcher._ARouter")
        .getDeclaredField("mContext").run { isAccessible = true; set(null, RuntimeEnvironment.getApplication()) }

    @Test
    fun aSubOrderCancelledFromTheOrderChangesItsFareAndStatusThenTheOrderIsCancelledWithAReason() {
        signIn("manager")
        routeFromThisApplication()
        val order = order("pos")
        // The guest's order at the same table adds a sub-order waiting for confirmation, which
        // leaves the whole order UNCONFIRMED.
        order()
        val page = detail(order.order_id)
        waitUntil { page.order()?.status == "UNCONFIRMED" }
        // The !! calls fail the test if the loaded order has no fare or unpaid total.
        val before = page.order()!!.fare!!.unpaid_total!!
        click(page, "Daniel Tan · To confirm")
        // This is read without waiting, so the tap must already have started the sub-order page.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val sub = Robolectric.buildActivity(SubOrderDetailActivity::class.java, started).setup().get()
        click(sub, "Cancel sub-order")
        click(sub, "Confirm")
        waitUntil { sub.isFinishing }
        // MainActivity hands the backend's OrderPin:Order:Update to this bus.
        runBlocking { OrderEventBus.emitOrderUpdate() }
        // After the update event the page reloads. The cancelled sub-order no longer counts, so
        // the order is UNPAID and its unpaid total is lower.
        waitUntil { page.order()?.status == "UNPAID" }
        assertTrue(page.order()!!.fare!!.unpaid_total!! < before)

        click(page, "Cancel order")
        click(page, "Confirm")
        // Confirming without a reason only prompts, and the server status stays UNPAID.
        waitForText(page, "Please give a reason.")
        assertEquals("UNPAID", order.status)
        click(page, "Dishes sold out")
        click(page, "Confirm")
        waitUntil { order.status == "CANCELLED" && page.order()?.status == "CANCELLED" }
        // The chosen reason is stored as sold_out.
        assertEquals("sold_out", order.reason)
    }

    @Test
    fun aPaidOrderIsRefundedWithAReasonAndAChannel() {
        signIn("manager")
        // Three units total 44.89, which the fare rounds up to 44.90 with a +0.01 adjustment.
        val order = order("pos", 3)
        // The full unpaid total is paid in cash. Its amount is the total the page must show and
        // the refund must return.
        val paid = synchronized(server.state) { server.state.pay(order, server.state.fare(order).unpaid_total, "cash", "cash").amount }
        val page = detail(order.order_id)
        // Its total (44.89 rounded up to 44.90), the rounding in its fare and its payments, and the dish's SKU.
        waitUntil { texts(page).let { t -> ("Total" to PriceFormatter.format(paid)) in t.zipWithNext() && "+0.01" in t && "Regular" in t } }
        // Scrolls the first scrollable node 2000 pixels down so the payments section is composed.
        nodes(page).first { SemanticsActions.ScrollBy in it.config }.config[SemanticsActions.ScrollBy].action!!.invoke(0f, 2000f)
        // The +0.01 must also appear after the Payments heading, in the payment rows.
        waitUntil { "+0.01" in texts(page).dropWhile { it != "Payments" } }
        click(page, "Refund")
        click(page, "The guest changed their mind")
        click(page, "Next")
        click(page, "Cash")
        click(page, "Confirm")
        // After the page's Confirm, a dialog asks again, and its Confirm is tapped through the
        // dialog's own nodes.
        tapInDialog("Confirm")
        waitUntil { order.status == "REFUNDED" }
        // The day's report counts it refunded, no longer paid.
        val retrofit = NetworkModule.retrofit(NetworkModule.okHttpClient(), NetworkModule.gson())
        // A window of a minute on either side of now covers the refund just made.
        val now = System.currentTimeMillis()
        val store = runBlocking {
            ReportRepository(RuntimeEnvironment.getApplication(), retrofit.create(ReportApi::class.java))
                .inStoreCompletedOrderSummary(now - 60_000, now + 60_000, listOf("1001")).getOrThrow().store_details!![0]
        }
        // A paid_amount of 0 and a refunded_amount equal to the payment show the order moved from
        // paid to refunded.
        assertEquals(listOf(0L, paid), listOf(store.paid_amount, store.refunded_amount))
    }

    @Test
    fun aWaiterMayNotCancelAnOrder() {
        signIn("waiter")
        val order = order("pos")
        val page = detail(order.order_id)
        // 29.92 rounded down to 29.90.
        waitForText(page, "-0.02")
        click(page, "Cancel order")
        // inDialog waits until the refusal shows in a dialog, and the order stays UNPAID.
        inDialog("Your account may not do this.")
        assertEquals("UNPAID", order.status)
    }

    @Test
    fun kitchenTicketsAreReprintedAndAnOfflinePrinterIsReported() {
        signIn("manager")
        val page = detail(order("pos").order_id)
        click(page, "Print")
        click(page, "Reprint kitchen tickets")
        // Reprinting adds one record under print:P1 at the server.
        waitUntil { synchronized(server.state) { server.state.records("print:P1").size == 1 } }

        // The other shop's only cloud printer is offline.
        signIn("bangsar")
        val other = synchronized(server.state) {
            // This is an order of shop 1002 with no table and no user in its call.
            server.state.createOrder(Call(JsonParser.parseString("""{"shop_id":"1002","dishes":[{"sku_id":"5101","quantity":1}]}""").asJsonObject, null))
        }
        val offline = detail(other.order_id)
        click(offline, "Print")
        click(offline, "Reprint kitchen tickets")
        // The failure is reported in a dialog, not a toast.
        inDialog("No cloud printer is connected.")
    }
}
