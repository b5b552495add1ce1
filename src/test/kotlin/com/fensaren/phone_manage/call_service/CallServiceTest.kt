/*
 * Tests seed waiter calls in the server state under its lock, build CallServiceActivity and reach
 * each status tab's CallServiceViewModel through page. They then check the paging items, the
 * events the view model emits, and the notification view model fed through CallServiceEventBus.
 * Those view models listen to app-wide events, so stop closes the screen before the server shuts
 * down. screen is lateinit, so every test assigns it.
 */
package com.fensaren.phone_manage.call_service

import androidx.lifecycle.ViewModelProvider
import callservice.CallServiceEventBus
import com.fensaren.phone_common.manage.call_service_notification.view_model.CallServiceNotificationViewModel
import com.fensaren.phone_common.order.model.CallServiceEventModel
import com.fensaren.phone_manage.call_service.activity.CallServiceActivity
import com.fensaren.phone_manage.call_service.fragment.CallServiceFragment
import com.fensaren.phone_manage.call_service.view_model.CallServiceViewModel
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import com.fensaren.phone_app.di.await
import com.fensaren.phone_app.di.items
import com.fensaren.phone_app.di.signIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import stubs.server.BackendServer
import stubs.server.callWaiter

/** Waiter calls made at the backend stand-in, through the call-service screen and its notification. */
@RunWith(RobolectricTestRunner::class)
class CallServiceTest {
    private val server = BackendServer().start().useInApp()

    private lateinit var screen: ActivityController<CallServiceActivity>

    @After
    fun stop() {
        // Closing the screen ends its view models, which listen to the app-wide call events.
        screen.pause().stop().destroy()
        server.shutdown()
    }

    /**
     * server.state is locked because the server's own thread works on it too; the result is the
     * new call's record_id.
     */
    private fun call(tableId: String, option: String) =
        synchronized(server.state) { server.state.callWaiter(tableId, option) }.get("record_id").asString

    /** The view model of the call-service page for [status], once that page has loaded. */
    private fun CallServiceActivity.page(status: String) = await {
        // await retries until the tab's fragment exists and its view model has paging data; the
        // view model is scoped to that fragment.
        supportFragmentManager.fragments.filterIsInstance<CallServiceFragment>().firstOrNull { it.serviceStatus == status }
            ?.let { ViewModelProvider(it)[CallServiceViewModel::class.java] }?.takeIf { it.getPagingData() != null }
    }

    @Test
    fun aCallIsNotifiedListedAndHandledOneOrSeveralAtOnce() {
        signIn("waiter")
        val bill = call("101", "Bill please")
        screen = Robolectric.buildActivity(CallServiceActivity::class.java).setup()
        val activity = screen.get()
        val pending = activity.page("unhandled")
        // The seeded Water call is listed beside the call just made.
        assertEquals(listOf("A1" to "Bill please", "A3" to "Water"), items(pending.getPagingData()!!).map { it.table_num to it.request_option })

        // MainActivity hands the WebSocket's OrderPin:CallWaiter:Notify to this bus.
        val notification = ViewModelProvider(activity)[CallServiceNotificationViewModel::class.java]
        // emitNotify is a suspend call, hence runBlocking.
        runBlocking { CallServiceEventBus.emitNotify(CallServiceEventModel(bill)) }
        assertEquals("Bill please", items(await { notification.pendingCalls }).first().request_option)
        assertTrue(notification.visible)

        // Each event reaches the page: the toast and every refresh, also one equal to the last.
        val events = mutableListOf<String>()
        // UNDISPATCHED starts collecting before the next line runs, so the toast sent while
        // handling the call is not missed.
        MainScope().launch(start = CoroutineStart.UNDISPATCHED) { pending.eventFlow.collect { events += it!!.event } }
        pending.updateCallServiceRecordStatus(bill)
        // Handling one call yields two events: the toast and a refresh.
        await { events.takeIf { it.size == 2 } }
        assertEquals(listOf("Water"), items(pending.getPagingData()!!).map { it.request_option })
        // Switching to the second tab creates the handled page, which page then finds.
        activity.setCurrentPage(1)
        val handled = activity.page("handled")
        // The handler shown is the signed-in waiter's name.
        assertEquals(listOf("A1" to "Mei Ling"), items(handled.getPagingData()!!).map { it.table_num to it.handler_name })

        call("102", "Menu")
        pending.batchHandleCallServiceRecord(items(pending.getPagingData()!!).map { it.record_id })
        // The batch adds a third event, a refresh equal to the one before, which must still
        // arrive.
        await { events.takeIf { it.size == 3 } }
        assertEquals(listOf("toast", "refresh_order_list", "refresh_order_list"), events)
        assertEquals(emptyList<Any>(), items(pending.getPagingData()!!))
        // All three calls, Bill please, the seeded Water and Menu, end up handled.
        assertEquals(3, items(handled.getPagingData()!!).size)
    }

    @Test
    fun theScreenComesBackWhenTheActivityIsRecreated() {
        signIn("waiter")
        screen = Robolectric.buildActivity(CallServiceActivity::class.java).setup()
        screen.get().page("unhandled")
        // recreate destroys the activity and builds a new one, so page searches the new fragment
        // manager.
        screen.recreate()
        assertEquals(listOf("Water"), items(screen.get().page("unhandled").getPagingData()!!).map { it.request_option })
    }
}
