package com.fensaren.phone_order.main_order

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.fensaren.data.order.model.FilterSubType
import com.fensaren.phone_app.di.await
import com.fensaren.phone_app.di.items
import com.fensaren.phone_app.di.signIn
import com.fensaren.phone_common.manage.call_service_notification.view_model.CallServiceNotificationViewModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_manage.call_service.activity.CallServiceActivity
import com.fensaren.phone_order.main_order.fragment.HistoryOrderFragment
import com.fensaren.phone_order.main_order.fragment.NewOrderFragment
import com.fensaren.phone_order.main_order.fragment.OrderFragment
import com.fensaren.phone_order.main_order.fragment.UnpaidOrderFragment
import com.fensaren.phone_order.main_order.view_model.HistoryInStoreOrderViewModel
import com.fensaren.phone_order.main_order.view_model.HistoryOnlineOrderViewModel
import com.fensaren.phone_order.main_order.view_model.NewOrderViewModel
import com.fensaren.phone_order.main_order.view_model.OrderViewModel
import com.fensaren.phone_order.main_order.view_model.UnpaidOrderViewModel
import com.google.gson.JsonParser
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import orders.OrderEventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import stubs.server.BackendServer
import stubs.server.Call
import stubs.server.Order
import stubs.server.createOrder
import stubs.server.pay
import stubs.server.s

/** The order tab and its lists against the backend stand-in, as the main screen shows them. */
@RunWith(RobolectricTestRunner::class)
class OrderTabTest {
    private val server = BackendServer().start().useInApp()

    private val activities = mutableListOf<ActivityController<CallServiceActivity>>()

    @After
    fun stop() {
        // Closing the screens ends their view models, which listen to the app-wide order events.
        activities.forEach { it.pause().stop().destroy() }
        server.shutdown()
    }

    /** An order placed at the stand-in: at the counter ("pos") or by a guest's QR code, waiting for confirmation. */
    private fun order(tableId: String?, origin: String = "pos"): Order = synchronized(server.state) {
        val body = """{"shop_id":"1001","table_id":"${tableId.orEmpty()}","dishes":[{"sku_id":"5001","quantity":2}]}"""
        server.state.createOrder(Call(JsonParser.parseString(body).asJsonObject, server.state.users.first { it.s("username") == "manager" }), origin)
    }

    private fun pay(order: Order, channel: String) = synchronized(server.state) {
        server.state.pay(order, server.state.fare(order).unpaid_total, channel, channel)
    }

    /** [page] shown on a Hilt activity for a signed-in [user], as the main screen's pager shows it. */
    private fun <F : Fragment> show(user: String, page: F): F {
        signIn(user)
        val activity = Robolectric.buildActivity(CallServiceActivity::class.java).setup().also { activities += it }.get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        return page
    }

    /** The order tab, loaded. */
    private fun orderTab(user: String): OrderFragment {
        val tab = show(user, OrderFragment.newInstance())
        await { tab.model<OrderViewModel>().loadState.value.takeIf { it == LoadState.Completed } }
        return tab
    }

    private inline fun <reified T : ViewModel> Fragment.model() = ViewModelProvider(this)[T::class.java]

    @Test
    fun theTabShowsThePermittedListsAndTheCallServiceEntry() {
        val tab = orderTab("manager")
        val model = tab.model<OrderViewModel>()
        assertEquals(listOf("new_order", "unpaid", "history"), model.tabs.toList())
        await { model.callServiceEntryEnabled.value.takeIf { it } }
        assertTrue(model.attendanceSettingEnabled.value)
        val calls = ViewModelProvider(tab.requireActivity())[CallServiceNotificationViewModel::class.java]
        assertEquals("Water", items(await { calls.pendingCalls }).single().request_option)
    }

    @Test
    fun tabsFollowTheAccountsPermissionsAndRole() {
        assertEquals(listOf("new_order", "unpaid"), orderTab("waiter").model<OrderViewModel>().tabs.toList())
        // The owner's role is the supplier's, which has no attendance entry.
        assertFalse(orderTab("owner").model<OrderViewModel>().attendanceSettingEnabled.value)
    }

    @Test
    fun aNewOrderAppearsAfterItsEvent() {
        order(null, origin = "qr")
        val list = show("manager", NewOrderFragment()).model<NewOrderViewModel>()
        val flow = await { list.orderPagerFlow }
        assertEquals(1, items(flow).size)
        val later = order("102", origin = "qr")
        var refreshed = false
        MainScope().launch(start = CoroutineStart.UNDISPATCHED) { list.viewEvents.collect { refreshed = true } }
        // MainActivity hands the WebSocket's OrderPin:NewOrder:* to this bus.
        runBlocking { OrderEventBus.emitNewOrder() }
        await { refreshed.takeIf { it } }
        val row = items(flow).first { it.id == later.order_id }
        assertEquals(listOf("UNCONFIRMED", "To confirm", "Dine in", "A2"), listOf(row.status, row.takeTypeDetailLabel, row.takeType, row.orderNumberLabel))
        assertEquals(2, row.cartQuantity)
    }

    @Test
    fun unpaidOrdersAreListedWithTheirTable() {
        order("101")
        val list = show("manager", UnpaidOrderFragment()).model<UnpaidOrderViewModel>()
        val row = items(await { list.unpaidOrders }).single()
        assertEquals(Triple("A1", true, row.total_price), Triple(row.table_num, row.is_table_order, row.unpaid_amount))
        assertEquals("eat_first_pay_later", list.payMode.value)
    }

    @Test
    fun inStoreHistoryNarrowsByPaymentMethod() {
        val cash = order("101").also { pay(it, "cash") }
        val card = order("102").also { pay(it, "stripe") }
        order("103")
        val list = show("manager", HistoryOrderFragment()).model<HistoryInStoreOrderViewModel>()
        await { list.r().value.takeIf { it == LoadState.Completed } }
        assertEquals(setOf(card.order_id, cash.order_id), items(list.o()!!).map { it.order_id }.toSet())

        list.show()
        list.filterGroups()[1].conditionList.forEach { it.isSelected = it.value == FilterSubType.PaymentMethodCash.name }
        list.onFilterChanged()
        list.applyFilter()
        assertEquals(listOf(cash.order_id), items(list.o()!!).map { it.order_id })
        list.reset()
        list.applyFilter()
        assertEquals(2, items(list.o()!!).size)
    }

    @Test
    fun onlineHistoryListsThePlatformsOrders() {
        synchronized(server.state) { server.state.orders += Order("9001", "1001", "delivery", "go_food", null, null, "0042", "GoFood") }
        order("101")
        // The online page loads when its tab is chosen, as here.
        val list = show("manager", HistoryOrderFragment()).model<HistoryOnlineOrderViewModel>().also { it.initPage() }
        val row = items(await { list.pagingData }).single()
        assertEquals(listOf("0042", "preparing", "platform_delivery", "MYR 0.00"), listOf(row.meal_number, row.status, row.delivery_method, row.amount_display))
        list.filterGroups()[1].conditionList.forEach { it.isSelected = it.value == FilterSubType.DeliverySelfPickUp.name }
        list.applyFilter()
        assertEquals(emptyList<Any>(), items(list.pagingData!!))
    }
}
