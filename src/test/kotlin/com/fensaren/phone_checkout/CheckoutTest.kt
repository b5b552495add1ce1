/*
 * Runs CheckoutActivity for shop 1001 against a BackendServer whose in-memory state the tests both
 * seed and inspect. order creates orders straight in that state, payments reads back the recorded
 * channels and amounts, and each access locks server.state. start signs in and fills the shop
 * settings cache before every test. The page is Compose, so the helpers at the end search
 * semantics trees by text and click or type through semantics actions, polling with await. The
 * terminal tests add a card channel and a terminal config first, and the Stripe test also sets up
 * Bluetooth and location.
 */
package com.fensaren.phone_checkout

import android.Manifest
import api.ChangeScheduleApi
import api.CheckoutApi
import api.ExperienceModeApi
import api.PaymentApi
import api.ShopApi
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.fensaren.data.change_schedule.exception.ChangeScheduleHadCurrentShiftException
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.change_schedule.repository.getOngoingShift
import com.fensaren.data.change_schedule.repository.paidDishesStatistics
import com.fensaren.data.change_schedule.repository.shiftEnd
import com.fensaren.data.change_schedule.repository.startChangeSchedule
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.phone_app.di.NetworkModule
import com.fensaren.phone_app.di.await
import com.fensaren.phone_checkout.checkout.activity.CheckoutActivity
import com.fensaren.phone_checkout.temporary_price.activity.TemporaryChargeActivity
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_order.parent_order_detail.activity.ParentOrderDetailActivity
import com.google.gson.JsonParser
import dao.PrinterDao
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import helper.StripeTerminalManager
import stubs.printer.NetworkPrinter
import stubs.server.BackendServer
import stubs.server.Call
import stubs.server.createOrder
import stubs.signin.SignIn

/** Checking out orders of shop 1001 from the checkout page against the backend and terminal stand-ins. */
@RunWith(RobolectricTestRunner::class)
class CheckoutTest {
    private lateinit var server: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the client is built on first use, which comes after start has started the server.
     */
    private val retrofit by lazy { NetworkModule.retrofit(NetworkModule.okHttpClient(), NetworkModule.gson()) }
    private val shops by lazy { ShopRepository(app, retrofit.create(ShopApi::class.java), retrofit.create(ExperienceModeApi::class.java)) }

    @Before
    fun start() {
        server = BackendServer().start().useInApp()
        SignIn.signIn(app)
        runBlocking { shops.updateShopModuleSettingCache("1001") }
    }

    @After
    fun stop() = server.shutdown()

    /**
     * Each line is an (sku, quantity) pair; for example, "5001" to 2 gives
     * {"sku_id":"5001","quantity":2}. The order is created in the server state without an HTTP
     * call. Tests read status on the returned record after paying, so the app's payments must
     * update this same object.
     */
    private fun order(vararg lines: Pair<String, Int>, type: String = "take-away") = synchronized(server.state) {
        val dishes = lines.joinToString(",") { (sku, n) -> """{"sku_id":"$sku","quantity":$n}""" }
        server.state.createOrder(Call(JsonParser.parseString("""{"shop_id":"1001","order_type":"$type","dishes":[$dishes]}""").asJsonObject, null))
    }

    private fun payments() = synchronized(server.state) { server.state.payments.map { it.payment_channel to it.amount } }

    /**
     * Waits until the view model reports LoadState.Completed, so callers get a page with the order
     * loaded.
     */
    private fun checkout(orderId: String): CheckoutActivity {
        val intent = Intent(app, CheckoutActivity::class.java).putExtra("order_id", orderId)
        return Robolectric.buildActivity(CheckoutActivity::class.java, intent).setup().get()
            .also { a -> await<LoadState> { a.viewModel.loadState.value.takeIf { it == LoadState.Completed } } }
    }

    /** A PAX SI terminal on the shop's pay channels and set up on this phone. */
    private fun paxSiTerminal() {
        // Adds an "ady" card_present channel to the shop's payment settings and saves a terminal
        // config for the same channel, so the checkout offers "Card (Ady)" and pays through that
        // terminal.
        synchronized(server.state) {
            server.state.setting("1001", "payment").getAsJsonArray("pay_channel_list").add(JsonParser.parseString(
                """{"is_enum":true,"is_open":true,"name":"Card (Ady)","enum":"ady","method_enum":"card_present"}"""))
        }
        runBlocking { shops.savePaymentTerminalConfig("1001", PaymentTerminalConfigModel("Counter", "127.0.0.1", 10009, "ady", "card_present")) }
    }

    @Test
    fun cashPaysTheOrder() {
        val order = order("5001" to 2)
        val page = checkout(order.order_id)
        // 28.34 rounded up to 28.35.
        await { find(page, "MYR +0.01") }
        click(page, "Cash")
        await { find(page, "Payment successful") }
        assertEquals("PAID", order.status)
        assertEquals(listOf("cash" to 2835L), payments())
    }

    @Test
    fun aShiftCountsTheDishesPaidInCashDuringItAndIsStartedOnce() {
        val shifts = ChangeScheduleRepository(retrofit.create(ChangeScheduleApi::class.java))
        // Starting a shift returns code 0. A query straight after fails with
        // ChangeScheduleHadCurrentShiftException because a shift is already open, which is the
        // "started once" part.
        assertEquals(0, runBlocking { shifts.startChangeSchedule(mapOf("shop_id" to "1001")) }.code)
        assertTrue(runBlocking { shifts.queryCurrentShift("1001") }.exceptionOrNull() is ChangeScheduleHadCurrentShiftException)
        // The new shift's id is read from the last shift record in the server state.
        val shiftId = synchronized(server.state) { server.state.records("shift").last().get("shift_id").asString }
        val paid = mapOf("shop_id" to "1001", "shift_id" to shiftId, "type" to "paid")
        // The paid-dish statistics start empty. After one cash checkout of a single-line order,
        // they hold one entry.
        assertEquals(0, runBlocking { shifts.paidDishesStatistics(paid) }.data!!.list!!.size)
        val page = checkout(order("5001" to 2).order_id)
        click(page, "Cash")
        await { find(page, "Payment successful") }
        assertEquals(1, runBlocking { shifts.paidDishesStatistics(paid) }.data!!.list!!.size)
        assertEquals(0, runBlocking { shifts.shiftEnd(mapOf("shop_id" to "1001", "shift_id" to shiftId)) }.code)
        // Once shiftEnd succeeds, no ongoing shift comes back.
        assertNull(runBlocking { shifts.getOngoingShift("1001") }.data)
    }

    @Test
    fun aSplitByDishesIsPaidInTwo() {
        val order = order("5001" to 1, "5011" to 2)
        val page = checkout(order.order_id)
        // 24.21 rounded down to 24.20.
        await { find(page, "MYR -0.01") }
        // Choosing the single Nasi Lemak line splits the order: 1465 is paid for it and the
        // remaining 955 after. The two parts add up to 2420, the rounded total.
        click(page, "1x Nasi Lemak")
        click(page, "Pay for these dishes")
        await { page.viewModel.remainingAmount.value.takeIf { it == 1465L } }
        click(page, "Cash")
        click(page, "Pay the rest")
        await { page.viewModel.remainingAmount.value.takeIf { it == 955L } }
        click(page, "Cash")
        await { find(page, "Done") }
        assertEquals(listOf("cash" to 1465L, "cash" to 955L), payments())
        assertEquals("PAID", order.status)
    }

    @Test
    fun temporaryChargesArePaidWithTheOrderInTheShopsCurrencyAndPrinted() {
        val device = NetworkPrinter()
        runBlocking { PrinterDao(app).savePrinter(PrinterEntity(shop_id = "1001", sn = device.address, name = "Counter", type = "universal_receipt", connect_method = "lan")) }
        // Eaten in: 25.80 with a 2.58 service fee and 1.54 SST, 29.92 rounded to 29.90.
        val order = order("5001" to 2, type = "in-store")
        val page = checkout(order.order_id)
        // Opens the charge page, picks a reason (null backs out), and enters and confirms each
        // amount. Every amount but the last must be refused with the refusal text, and for Other
        // the last is refused too. The result is handed back by hand, and the number of charges on
        // the checkout is returned.
        fun addCharge(reason: String?, vararg amounts: String, refusal: String = "Enter an amount above zero"): Int {
            click(page, "Temporary charges")
            // Robolectric only records the start, so the charge page is built from the recorded
            // intent and its result is delivered with receiveResult.
            val started = shadowOf(page).nextStartedActivityForResult
            val charges = Robolectric.buildActivity(TemporaryChargeActivity::class.java, started.intent).setup().get()
            if (reason == null) charges.finish() else click(charges, reason)
            amounts.forEach { amount ->
                type(charges, "Amount", amount)
                click(charges, "Confirm")
                // Polls until the page finishes (accepted, false) or the refusal text shows
                // (refused, true).
                val refused = await { if (charges.isFinishing) false else find(charges, refusal)?.let { true } }
                assertEquals(amount != amounts.last() || reason == "Other", refused)
            }
            shadowOf(page).receiveResult(started.intent, shadowOf(charges).resultCode, shadowOf(charges).resultIntent)
            return page.viewModel.additionalCharges.size
        }
        // The empty entry and 0 are refused and 5.00 is accepted, giving one charge. Extra service
        // at 2.50 makes two. Backing out adds none, and Other with no reason stays refused at
        // 1.00.
        assertEquals(1, addCharge("Special food", "", "0", "5.00"))
        assertEquals(2, addCharge("Extra service", "2.50"))
        assertEquals(2, addCharge(null))
        assertEquals(2, addCharge("Other", "1.00", refusal = "Please give a reason."))
        // The charges of 5.00 and 2.50 add 750 to the rounded 2990, giving 3740.
        assertEquals(2990L + 750, page.viewModel.computeTotalAmount())
        assertEquals(2990L + 750, page.viewModel.remainingAmount.value)
        await { find(page, "MYR 37.40") }
        click(page, "Cash")
        await { find(page, "Payment successful") }
        assertEquals("PAID", order.status)
        assertEquals(listOf("cash" to 3740L), payments())
        // The phone's own receipt lists the fare as the detail does, the charges named as the checkout names them.
        click(page, "Print receipt")
        // The second receipt (the first printed on payment); the charges come in no set order.
        val receipt = await { device.text().split("\u001DV").takeIf { it.size == 3 }?.get(1) }.replace(Regex(" {2,}"), " ").lines()
        val fare = receipt.dropWhile { it != "Dishes 25.80" }.take(6)
        assertEquals(listOf("Dishes 25.80", "SST 6% 1.54", "Service fee (excl. tax) 2.58", "Extra service 2.50", "Special food 5.00", "Total 37.40"),
            fare.take(3) + fare.slice(3..4).sorted() + fare.drop(5))
        device.close()
        // Its detail lists the charges, which with its dishes' fare make its total.
        val detail = Robolectric.buildActivity(ParentOrderDetailActivity::class.java, Intent(app, ParentOrderDetailActivity::class.java).putExtra("order_id", order.order_id)).setup().get()
        // Adjacent semantic texts are paired, so a label followed by its amount appears as one
        // pair.
        await { nodes(detail.window.decorView).map(::text).zipWithNext().takeIf { it.containsAll(listOf("Extra service" to "2.50", "Special food" to "5.00", "Total" to "37.40")) } }
    }

    @Test
    fun aPaxSiTerminalPays() {
        paxSiTerminal()
        val order = order("5001" to 2)
        click(checkout(order.order_id), "Card (Ady)")
        // The terminal pays without any UI step, so the wait is on the order's status rather than
        // on a text.
        await { order.status.takeIf { it == "PAID" } }
        assertEquals(listOf("ady" to 2835L), payments())
    }

    @Test
    fun aDeclinedTerminalPaymentAsksToRetryAndLeavesTheOrderUnpaid() {
        paxSiTerminal()
        val order = order("5005" to 30)
        click(checkout(order.order_id), "Card (Ady)")
        // The retry prompt is a dialog, so the dialogs' windows are searched, not the activity's.
        await { ShadowDialog.getShownDialogs().flatMap { nodes(it.window!!.decorView) }.firstOrNull { text(it).contains("did not complete") } }
        assertEquals("UNPAID", order.status)
        assertEquals(emptyList<Pair<String, Long>>(), payments())
    }

    @Test
    fun aStripeReaderPays() {
        // Connecting a reader needs Bluetooth on, fine location granted and location enabled, so
        // the shadows are set before initializing.
        shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(true)
        val checkoutRepository = CheckoutRepository(app, retrofit.create(CheckoutApi::class.java), retrofit.create(PaymentApi::class.java))
        // The token provider fetches shop 1001's connection token from the backend, and
        // connectReader joins the named reader before checkout opens.
        StripeTerminalManager.initialize { checkoutRepository.getStripePayConnectionToken("1001").getOrNull() }
        StripeTerminalManager.connectReader("WSC513")
        val order = order("5001" to 2)
        val page = checkout(order.order_id)
        click(page, "Stripe")
        await { find(page, "Payment successful") }
        assertEquals("PAID", order.status)
        assertEquals(listOf("stripe" to 2835L), payments())
        assertTrue(page.viewModel.paymentSuccessTips!!.transactionNumber.startsWith("pi_"))
    }

    /**
     * A Compose root gives its merged semantics nodes. Other groups are searched depth first, and
     * any other view adds nothing.
     */
    private fun nodes(view: View): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> view.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Joins a node's text items with spaces, or gives an empty string when it has none.
     */
    private fun text(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text).orEmpty().joinToString(" ")

    private fun find(activity: Activity, label: String) = nodes(activity.window.decorView).firstOrNull { text(it) == label }

    /**
     * Waits for a node with exactly this label that is not marked Disabled, then runs its click
     * action. A disabled node keeps the wait going until it becomes enabled.
     */
    private fun click(activity: Activity, label: String) =
        await { find(activity, label)?.takeIf { SemanticsProperties.Disabled !in it.config } }.config[SemanticsActions.OnClick].action!!.invoke()

    /**
     * Matches the first node whose text begins with the label and that accepts text input, so the
     * label need only be a prefix.
     */
    private fun type(activity: Activity, label: String, value: String) =
        await { nodes(activity.window.decorView).firstOrNull { text(it).startsWith(label) && SemanticsActions.SetText in it.config } }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
}
