/*
 * Runs MainActivity against a BackendServer started for each test instance, signing in before the
 * activity is built so it starts with a signed-in user. One test walks the bottom tabs and checks
 * which ViewPager2 page each one selects. The other has the server push a dine-in new-order
 * message over the app's socket and checks what reaches OrderEventBus and TableEventBus.
 */
package com.fensaren.phone_app.main

import com.fensaren.phone_app.di.ManageScreens.click
import com.fensaren.phone_app.di.ManageScreens.waitForText
import com.fensaren.phone_app.di.ManageScreens.waitUntil
import com.fensaren.phone_app.main.activity.MainActivity
import com.fensaren.phone_common.table.model.TableBadgeEventModel
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import orders.OrderEventBus
import stubs.server.BackendServer
import stubs.signin.SignIn
import tables.TableEventBus

/** The start: MainActivity signed in against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val server = BackendServer().start().useInApp()
    private val screen = run {
        SignIn.signIn(RuntimeEnvironment.getApplication())
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }
    /**
     * This is a getter, not a stored value, so each read looks the pager up on the current
     * activity.
     */
    private val pager get() = screen.get().findViewById<androidx.viewpager2.widget.ViewPager2>(com.fensaren.phone_app.R.id.pager)!!

    @After
    fun stop() {
        screen.pause().stop().destroy()
        server.shutdown()
    }

    @Test
    fun startsOnTheOrderTabAndATabSelectsItsPage() {
        // Once the Manage label shows, the tab bar is built, and page 0 must be current before any
        // click.
        waitForText(screen.get(), "Manage")
        assertEquals(0, pager.currentItem)
        click(screen.get(), "Reports")
        waitUntil { pager.currentItem == 1 }
        click(screen.get(), "Manage")
        waitUntil { pager.currentItem == 2 }
    }

    @Test
    fun aDineInOrderPushedByTheBackendReachesTheOrderAndTableBuses() {
        val orders = mutableListOf<String>()
        val tables = mutableListOf<TableBadgeEventModel?>()
        val scope = MainScope()
        // UNDISPATCHED runs each collector at once on this thread up to its first suspension, so
        // both are subscribed before anything is pushed.
        scope.launch(start = CoroutineStart.UNDISPATCHED) { OrderEventBus.events.collect { orders += it } }
        scope.launch(start = CoroutineStart.UNDISPATCHED) { TableEventBus.events.collect { tables += it } }
        // The socket opens in the background; push until the first message arrives.
        waitUntil {
            // The push repeats on every poll, so several new-order messages can arrive. That is
            // why only the first two order events and the first table event are checked.
            server.push("OrderPin:NewOrder:DineIn", "9001", 100002, mapOf("table_id" to "101"))
            tables.isNotEmpty()
        }
        scope.cancel()
        assertEquals(listOf(OrderEventBus.NEW_ORDER, OrderEventBus.ORDER_UPDATE), orders.take(2))
        assertEquals(TableBadgeEventModel("101", "9001"), tables.first())
    }
}
