package com.fensaren.phone_order.order_detail

import android.app.Activity
import android.content.Intent
import api.GoFoodApi
import com.fensaren.data.delivery.go_food.GoFoodRepository
import com.fensaren.phone_app.di.ManageScreens.click
import com.fensaren.phone_app.di.ManageScreens.waitForText
import com.fensaren.phone_app.di.ManageScreens.waitUntil
import com.fensaren.phone_app.di.NetworkModule
import com.fensaren.phone_app.di.signIn
import com.fensaren.phone_order.history_online_order_detail.activity.HistoryOnlineOrderDetailActivity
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
import stubs.server.s

/** The order detail pages (sub-order, online order, past online order) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class OrderDetailTest {
    private val server = BackendServer().start().useInApp()

    @After
    fun stop() = server.shutdown()

    /** A guest's order at table 102 (its sub-order waits for confirmation), or the staff's when [origin] is "pos". */
    private fun order(origin: String = "qr"): Order = synchronized(server.state) {
        val body = """{"shop_id":"1001","table_id":"102","dishes":[{"sku_id":"5001","quantity":2}]}"""
        server.state.createOrder(Call(JsonParser.parseString(body).asJsonObject, server.state.users.first { it.s("username") == "manager" }), origin)
    }

    private fun <A : Activity> open(type: Class<A>, vararg extras: Pair<String, Any>): A {
        val intent = Intent(RuntimeEnvironment.getApplication(), type)
        extras.forEach { (k, v) -> if (v is Boolean) intent.putExtra(k, v) else intent.putExtra(k, v.toString()) }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun aGuestsSubOrderIsConfirmedAndThePageClosesWithOk() {
        signIn("manager")
        val order = order()
        val page = open(SubOrderDetailActivity::class.java, "sub_order_id" to order.sub_orders.single().sub_order_id)
        click(page, "Confirm sub-order")
        waitUntil { page.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals(listOf("CONFIRMED", "UNPAID"), synchronized(server.state) { listOf(order.sub_orders.single().status, order.status) })
    }

    @Test
    fun aCancelledSubOrderLeavesTheFareAndOnlyAWaitingOneCanBeChanged() {
        signIn("manager")
        val order = order("pos")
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
        waitForText(confirmed, "Sub-order")
        assertFalse(confirmed.isFinishing)
    }

    /** The shop takes in the platform's orders, as the order list does when it syncs. */
    private fun takeInGoFoodOrders() = runBlocking {
        val retrofit = NetworkModule.retrofit(NetworkModule.okHttpClient(), NetworkModule.gson())
        GoFoodRepository(retrofit.create(GoFoodApi::class.java)).querySyncOrderList("1001")
    }

    @Test
    fun aNewOnlineOrderIsAcceptedThenMarkedReady() {
        signIn("manager")
        takeInGoFoodOrders()
        val order = synchronized(server.state) { server.state.orders.first { it.remark == "F-880003" } }
        val page = open(OnlineOrderDetailActivity::class.java, "order_id" to order.order_id, "order_status" to "to_accept")
        click(page, "Accept")
        waitUntil { order.status == "UNPAID" }
        click(page, "Ready")
        waitUntil { order.status == "PAID" }
    }

    @Test
    fun cancellingAPaidOnlineOrderFailsWithAToast() {
        signIn("manager")
        takeInGoFoodOrders()
        val order = synchronized(server.state) { server.state.orders.first { it.remark == "F-880001" } }
        val page = open(HistoryOnlineOrderDetailActivity::class.java, "order_id" to order.order_id, "back_main" to false)
        // Paid at the stand-in after the page showed it open.
        waitForText(page, "Cancel order")
        synchronized(server.state) { server.state.pay(order, server.state.fare(order).unpaid_total, "cash", "cash") }
        click(page, "Cancel order")
        click(page, "Confirm")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Failed" }
        assertEquals("PAID", order.status)
    }
}
