package com.fensaren.phone_order.main_order

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import com.fensaren.phone_app.di.ManageScreens
import com.fensaren.phone_app.di.await
import com.fensaren.phone_app.di.ManageScreens.texts
import com.fensaren.phone_app.di.ManageScreens.touch
import com.fensaren.phone_app.di.ManageScreens.waitForText
import com.fensaren.phone_app.di.ManageScreens.waitUntil
import com.fensaren.phone_app.main.activity.MainActivity
import com.fensaren.phone_order.history_online_order_detail.activity.HistoryOnlineOrderDetailActivity
import com.fensaren.phone_order.parent_order_detail.activity.ParentOrderDetailActivity
import com.fensaren.phone_table.table_detail.activity.TableDetailActivity
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.server.BackendServer
import stubs.server.Call
import stubs.server.Order
import stubs.server.createOrder
import stubs.server.pay
import stubs.server.str

/** The order tab of the main screen and its lists against the backend stand-in, tapped as a user does. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OrderTabTest {
    private val server = BackendServer().start().useInApp()
    private val app = RuntimeEnvironment.getApplication()
    private var screen: ActivityController<MainActivity>? = null

    @After
    fun stop() {
        screen?.pause()?.stop()?.destroy()
        server.shutdown()
    }

    /** An order placed at the stand-in: at the counter ("pos") or by a guest's QR code, waiting for confirmation. */
    private fun order(tableId: String?, origin: String = "pos"): Order = synchronized(server.state) {
        val body = """{"shop_id":"1001","table_id":"${tableId.orEmpty()}","dishes":[{"sku_id":"5001","quantity":2}]}"""
        server.state.createOrder(Call(JsonParser.parseString(body).asJsonObject, server.state.users.first { it.str("username") == "manager" }), origin)
    }

    private fun pay(order: Order, channel: String) = synchronized(server.state) {
        server.state.pay(order, server.state.fare(order).unpaid_total, channel, channel)
    }

    /** The main screen signed in as [user], on its order tab. */
    private fun orderTab(user: String = "manager"): MainActivity {
        ManageScreens.login(user, "${user}123").getOrThrow()
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { screen = it }.get().also { waitForText(it, "Volume") }
    }

    /** The screen [touch] opened: its class and the order it shows. */
    private fun opened() = await { shadowOf(app).nextStartedActivity }.let { it.component!!.className to it.getStringExtra("order_id") }

    @Test
    fun aNewOrderPushedByTheBackendShowsAndOpensItsOrder() {
        order("101", origin = "qr")
        val tab = orderTab()
        val later = order("102", origin = "qr")
        // The socket opens in the background; the backend pushes again until the list shows the order.
        waitUntil { server.push("OrderPin:NewOrder:DineIn", later.order_id); texts(tab).contains("2 件 · A2") }
        touch(tab, "2 件 · A2")
        assertEquals(ParentOrderDetailActivity::class.java.name to later.order_id, opened())
    }

    @Test
    fun anUnpaidOrderOpensItsTable() {
        val unpaid = order("102")
        val tab = orderTab()
        touch(tab, "Unpaid")
        touch(tab, "A2")
        assertEquals(TableDetailActivity::class.java.name to unpaid.order_id, opened())
    }

    // A phone of today's size: on Robolectric's default 470dp high screen the drawer's buttons fall below its filter groups.
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun inStoreHistoryNarrowsByPaymentMethodAndOpensAnOrder() {
        val cash = order("101").also { pay(it, "cash") }
        order("102").also { pay(it, "stripe") }
        order("103")
        val tab = orderTab()
        touch(tab, "History")
        waitForText(tab, "A2")
        touch(tab, "Filter")
        touch(tab, "Cash")
        touch(tab, "Apply")
        // The list narrows and the drawer closes.
        waitUntil { texts(tab).none { it == "A2" || it == "Apply" } }
        // The drawer reports itself closed after its 200 ms delay, on the clock's own thread (in real time).
        Thread.sleep(400)
        touch(tab, "Filter")
        touch(tab, "Reset")
        touch(tab, "Apply")
        waitForText(tab, "A2")
        touch(tab, "A1")
        assertEquals(ParentOrderDetailActivity::class.java.name to cash.order_id, opened())
    }

    @Test
    fun onlineHistoryOpensAPastOnlineOrder() {
        synchronized(server.state) { server.state.orders += Order("9001", "1001", "delivery", "go_food", null, null, "0042", "GoFood") }
        val tab = orderTab()
        touch(tab, "History")
        touch(tab, "Online")
        touch(tab, "#0042")
        assertEquals(HistoryOnlineOrderDetailActivity::class.java.name to "9001", opened())
    }

    @Test
    fun aWaiterSeesNoHistory() {
        val tab = orderTab("waiter")
        waitForText(tab, "Unpaid")
        assertFalse("History" in texts(tab))
    }

    @Test
    fun aNewOrderPlaysTheSoundOnceTheVolumeIsRaisedFromZero() {
        val players = mutableListOf<MediaPlayer>()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        val tab = orderTab()
        // The phone's volume keys: the system raises the music volume and says so.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        app.sendBroadcast(Intent("android.media.VOLUME_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC))
        waitUntil { server.push("OrderPin:NewOrder:DineIn", "9001"); players.any { it.isPlaying } }
    }
}
