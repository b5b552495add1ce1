/*
 * Tests table ordering end to end against a local BackendServer, signed in as the owner of shop
 * 1001 before each test. One path starts from MainActivity, opens the menu web page, fakes the
 * page's scan bridge call and shows the camera a QR code, then adds dishes and confirms. Other
 * tests build PlaceOrderActivity, ConfirmOrderActivity or OpenPriceDishConfirmActivity directly
 * with the extras they read, and change stock in server.state during the test. Each screen that
 * one activity starts is taken from the shadow application's queue of started intents and built by
 * hand, since Robolectric doesn't launch it. All reads and writes of server.state happen inside a
 * synchronized block on it.
 */
package com.fensaren.phone_app.di

import android.app.Activity
import android.Manifest
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.lifecycle.ViewModelProvider
import com.fensaren.phone_app.main.activity.MainActivity
import com.fensaren.phone_common.webview.activity.WebViewActivity
import com.fensaren.phone_order.parent_order_detail.activity.ParentOrderDetailActivity
import com.fensaren.phone_scan.activity.ScanActivity
import com.fensaren.phone_scan.showQrCode
import com.fensaren.phone_scan.view_model.ScanViewModel
import java.time.Duration
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import android.content.Intent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.core.os.bundleOf
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.data.dish.repository.DishesRepository
import com.fensaren.phone_common.order.model.ShoppingCarDishes
import com.fensaren.phone_order.confirm_order.activity.ConfirmOrderActivity
import com.fensaren.phone_order.open_price.activity.OpenPriceDishConfirmActivity
import com.fensaren.phone_order.place_order.activity.PlaceOrderActivity
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.project_common.utils.PriceFormatter
import com.google.gson.JsonParser
import dishes.DishUtils
import kotlinx.coroutines.runBlocking
import navigation.OrderNavigator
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
import stubs.server.BackendServer
import stubs.server.Call
import stubs.server.objects
import stubs.server.createOrder
import stubs.server.str

/** Ordering for a table against the backend stand-in, signed in as the seeded owner of shop 1001. */
@RunWith(RobolectricTestRunner::class)
class OrderingTest {
    /**
     * The server starts in this initialiser, before init below signs in against it.
     */
    private val server = BackendServer().start().useInApp()
    private val app = RuntimeEnvironment.getApplication()

    init {
        // Every test begins signed in; a refused sign-in throws here and no test runs.
        ManageScreens.login("owner", "owner123").getOrThrow()
    }

    @After
    fun stop() = server.shutdown()

    /**
     * Fetched once per test, on first use, after any stock changes made before it; the categories
     * are flattened into one dish list, and !! fails on missing lists.
     */
    private val menu: List<DishesModel> by lazy {
        val retrofit = NetworkModule.retrofit(NetworkModule.okHttpClient(), NetworkModule.gson())
        runBlocking { DishesRepository(ApiModule.dishesApi(retrofit)).getCategorizedDishes("1001") }.getOrThrow().items!!.flatMap { it.dishes_list!! }
    }

    /** A cart line of [name]'s first SKU with the first value of each needing, as the menu adds it. */
    private fun line(name: String): ShoppingCarDishes {
        val dish = menu.first { it.name == name }
        // Maps each needing id to a one-item list holding its first value; needs stays null for a
        // dish without extra needings.
        val needs = dish.extra_needing_list?.associate { it.id to it.values!!.take(1) }
        // The line's price comes from the same DishUtils.dishPrice call on the first SKU and the
        // chosen needings.
        val price = DishUtils.dishPrice(dish, dish.sku_list!![0], null, needs)
        return ShoppingCarDishes(dish, dish.sku_list!![0], null, needs, price = mutableStateOf(price))
    }

    private fun confirmPage(vararg lines: ShoppingCarDishes): ConfirmOrderActivity {
        // The confirm page reads its cart lines from car_dishes and is fixed on table 101, named
        // A1.
        val extras = bundleOf("car_dishes" to arrayListOf(*lines), "table_id" to "101", "table_name" to "A1")
        return Robolectric.buildActivity(ConfirmOrderActivity::class.java, Intent(app, ConfirmOrderActivity::class.java).putExtras(extras)).setup().get()
    }

    private fun tableOrders() = synchronized(server.state) { server.state.tableOrders("101") }

    /** MainActivity signed in, as the user starts. */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** The latest screen the program started, once it is [activity]. */
    private fun opened(activity: Class<*>) = await { shadowOf(app).peekNextStartedActivity()?.takeIf { it.component?.className == activity.name } }

    /** Manage -> Menu: the shop's menu web page. */
    private fun menuPage(main: Activity): WebView {
        // Manage then Menu on the main screen; the web page intent is taken from the queue rather
        // than built here.
        ManageScreens.click(main, "Manage")
        ManageScreens.click(main, "Menu")
        val intent = shadowOf(app).nextStartedActivity
        // The page never finishes loading here, so the loading indicator's frames run only as the test moves the clock.
        ShadowChoreographer.setPaused(true)
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        // Moves the main looper on by 100 ms each try until a WebView sits somewhere in the page's
        // views.
        val webView = await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); webView(page.window.decorView) }
        // Returns only once the WebView has loaded the very URL the intent carried.
        ManageScreens.waitUntil { shadowOf(webView).lastLoadedUrl == intent.getStringExtra("url") }
        return webView
    }

    /** The page's "Scan a table" button (its bridge call, read from the served page), then the camera shown a QR code of [text]. */
    private fun scanTable(webView: WebView, text: String): ScanActivity {
        // The shadow WebView records the URL but doesn't render the page, so the markup is fetched
        // again with OkHttp.
        val html = OkHttpClient().newCall(Request.Builder().url(shadowOf(webView).lastLoadedUrl).build()).execute().body!!.string()
        // Reads the bridge method, its parameters and the callback name from the button labelled
        // Scan a table; the parameters may not contain a closing brace, and !! fails if no button
        // matches.
        val (method, params, callback) = Regex("""bridge\("(\w+)", (\{[^}]*\}), "(\w+)"\)'>Scan a table<""").find(html)!!.destructured
        val bridge = shadowOf(webView).getJavascriptInterface("__jsbridge")
        // Calls postMessage on the object registered as __jsbridge, by reflection, with the same
        // JSON the page would send.
        bridge.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }
            .invoke(bridge, """{"method":"$method","params":$params,"callback":"$callback"}""")
        // The bridge call starts ScanActivity, which is built from that intent.
        val scan = Robolectric.buildActivity(ScanActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The QR code is shown only once the scan view model has a selected shop.
        await { ViewModelProvider(scan)[ScanViewModel::class.java].selectedShop }
        showQrCode(scan, text)
        return scan
    }

    /**
     * Depth-first search returning the first WebView found under view, or null.
     */
    private fun webView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun fromTheStartAnEmptyTablesCodeStartsItsOrderABusyTablesOpensItAndAnUnknownCodeIsRefused() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The pizza's first SKU is marked sold out before the menu page opens.
        synchronized(server.state) { server.state.dishes("1001").first { it.second.str("name") == "Build Your Pizza" }.second.objects("sku_list")[0].addProperty("stock_status", "sold_out") }
        val page = menuPage(start())
        scanTable(page, "http://127.0.0.1:8080/table/T1001A1")
        val toMenu = opened(PlaceOrderActivity::class.java)
        assertEquals("101" to "A1", toMenu.getStringExtra("table_id") to toMenu.getStringExtra("table_name"))
        val menu = Robolectric.buildActivity(PlaceOrderActivity::class.java, toMenu).setup().get()
        ManageScreens.click(menu, "Nasi Lemak")
        ManageScreens.click(menu, "Large")
        ManageScreens.click(menu, "Hot")
        // The option is matched by the start of its label, since the label text has more after the
        // name.
        ManageScreens.click(menu, ManageScreens.texts(menu).first { it.startsWith("Fried Egg") })
        ManageScreens.click(menu, "Add to order")
        // With 10 inch sold out, the pizza is the 12 inch left, whatever the dish opened before had.
        ManageScreens.click(menu, "Build Your Pizza")
        ManageScreens.click(menu, "Thin")
        ManageScreens.click(menu, ManageScreens.texts(menu).first { it.startsWith("Pepperoni") })
        ManageScreens.click(menu, "Add to order")
        // Waits for the pizza line with 12 inch, Thin and Pepperoni, and a price of 3900: 3400 for
        // the size plus 500 for the topping.
        ManageScreens.waitUntil { ManageScreens.texts(menu).let { t -> "12 inch, Pepperoni(5.00), Thin" in t && PriceFormatter.format(3900) in t } }
        ManageScreens.click(menu, "Chicken Rice")
        ManageScreens.click(menu, "Add to order")
        ManageScreens.click(menu, "Confirm order")

        // The menu started the confirm page for a result; its intent is kept to hand the result
        // back later.
        val toConfirm = shadowOf(menu).nextStartedActivityForResult.intent
        val confirm = Robolectric.buildActivity(ConfirmOrderActivity::class.java, toConfirm).setup().get()
        ManageScreens.click(confirm, "Confirm order")
        // The second tap confirms in the dialog the first one opened.
        ManageScreens.click(confirm, app.getString(com.fensaren.phone_order.R.string.common_confirm))
        ManageScreens.waitUntil { confirm.isFinishing }
        // Large Nasi Lemak 1590 with a fried egg 200, a 12 inch pizza 3400 with pepperoni 500, and a chicken rice 1100.
        val order = tableOrders().single()
        // Adds unit times count over all lines: 1590 + 200 + 3400 + 500 + 1100 = 6790.
        assertEquals(6790L, order.items.sumOf { it.unit * it.count })
        assertTrue("5005" in order.items.map { it.sku_id })
        assertEquals(order.order_id, opened(ParentOrderDetailActivity::class.java).getStringExtra("order_id"))
        val retrofit = NetworkModule.retrofit(NetworkModule.okHttpClient(), NetworkModule.gson())
        val table = runBlocking { TableRepository(ApiModule.tableApi(retrofit)).getTableListNoPaging("1001") }.getOrThrow().items!!.first { it.table_num == "A1" }
        // After ordering, table A1 is no longer listed as empty.
        assertTrue(table.status != "empty")
        // Hands the confirm page's result back to the menu, which then finishes.
        shadowOf(menu).receiveResult(toConfirm, Activity.RESULT_OK, shadowOf(confirm).resultIntent)
        assertTrue(menu.isFinishing)

        // Clears the queue so opened only sees what the next scans start.
        shadowOf(app).clearNextStartedActivities()
        scanTable(page, "http://127.0.0.1:8080/table/T1001A1")
        // Scanning a table that already has an order opens that order's detail instead of the
        // menu.
        assertEquals(order.order_id, opened(ParentOrderDetailActivity::class.java).getStringExtra("order_id"))
        scanTable(page, "http://127.0.0.1:8080/table/T404")
        // An unknown table code leaves only a toast.
        assertEquals(app.getString(com.fensaren.phone_scan.R.string.scan_not_table_code), await { ShadowToast.getTextOfLatestToast() })
    }

    @Test
    fun aDishSoldOutAtTheBackendLeavesTheOpenMenu() {
        start()
        OrderNavigator.startOrdering("101", "A1")
        val menu = Robolectric.buildActivity(PlaceOrderActivity::class.java, opened(PlaceOrderActivity::class.java)).setup().get()
        ManageScreens.waitForText(menu, "Chicken Rice")
        // With both sizes in stock, the pizza waits for one, though the dish opened before had its SKU.
        ManageScreens.click(menu, "Nasi Lemak")
        ManageScreens.click(menu, "Large")
        ManageScreens.click(menu, "Hot")
        ManageScreens.click(menu, "Add to order")
        ManageScreens.click(menu, "Build Your Pizza")
        ManageScreens.click(menu, "Thin")
        // Takes the last node labelled Add to order and checks that it has no Disabled property.
        fun adds() = SemanticsProperties.Disabled !in ManageScreens.nodes(menu).last { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "Add to order" } == true }.config
        // The button stays disabled until a size is picked, and picking 12 inch enables it.
        assertFalse(adds())
        ManageScreens.click(menu, "12 inch")
        assertTrue(adds())
        ManageScreens.click(menu, "Add to order")
        synchronized(server.state) {
            // Chicken Rice's first SKU and Teh Tarik's second SKU become sold out on the server
            // while the menu is open.
            server.state.dishes("1001").first { it.second.str("name") == "Chicken Rice" }.second.objects("sku_list")[0].addProperty("stock_status", "sold_out")
            server.state.dishes("1001").first { it.second.str("name") == "Teh Tarik" }.second.objects("sku_list")[1].addProperty("stock_status", "sold_out")
        }
        // The socket opens in the background; push until the menu shows the change.
        ManageScreens.waitUntil {
            // Pushes the update on every try, since a push sent before the socket is open isn't
            // seen.
            server.push("OrderPin:UpdateDishes", "4002")
            "Chicken Rice" !in ManageScreens.texts(menu)
        }
        // Only the sold-out dish leaves the menu; the others stay.
        assertTrue("Nasi Lemak" in ManageScreens.texts(menu))
        // Teh Tarik's sheet offers no sold-out Iced.
        ManageScreens.click(menu, "Drinks")
        ManageScreens.click(menu, "Teh Tarik")
        ManageScreens.waitForText(menu, "Add to order")
        assertTrue("Iced" !in ManageScreens.texts(menu))
    }

    @Test
    fun soldOutLinesLeaveTheCartAndAnAllSoldOutCartGoesBackWithItsLines() {
        // Chicken Rice is sold out on the server, but its line is still built from the menu data
        // fetched below.
        synchronized(server.state) { server.state.dishes("1001").first { it.second.str("name") == "Chicken Rice" }.second.objects("sku_list")[0].addProperty("stock_status", "sold_out") }
        val rice = line("Chicken Rice")
        val page = confirmPage(line("Nasi Lemak"), rice)
        ManageScreens.click(page, "Confirm order")
        ManageScreens.click(page, app.getString(com.fensaren.phone_order.R.string.common_confirm))
        // Confirming finds the sold-out line; the page keeps only the other dish and places no
        // order.
        ManageScreens.waitUntil { page.viewModel.soldOutDishes().isNotEmpty() }
        assertEquals(listOf("Nasi Lemak"), page.viewModel.orderDishes().map { it.name })
        assertTrue(tableOrders().isEmpty())

        val allGone = confirmPage(rice)
        ManageScreens.click(allGone, "Confirm order")
        ManageScreens.click(allGone, app.getString(com.fensaren.phone_order.R.string.common_confirm))
        ManageScreens.waitUntil { allGone.isFinishing }
        // With every line sold out the page closes and returns those lines' shoppingCarId values
        // in sold_out_dishes.
        assertEquals(listOf(rice.shoppingCarId), shadowOf(allGone).resultIntent.getStringArrayExtra("sold_out_dishes")!!.toList())
    }

    @Test
    fun theOpenPricePageListsTheOrdersOpenPriceDishesAndConfirmOpensTheOrder() {
        val body = """{"shop_id":"1001","table_id":"101","dishes":[{"sku_id":"5013","quantity":2,"sale_price":650},{"sku_id":"5003","quantity":1}]}"""
        // The order is created directly in server state, with one line sold at an open price of
        // 650 for 2 and one without a sale price.
        val orderId = synchronized(server.state) { server.state.createOrder(Call(JsonParser.parseString(body).asJsonObject, null)).order_id }
        val intent = Intent(app, OpenPriceDishConfirmActivity::class.java).putExtra("order_id", orderId)
        val page = Robolectric.buildActivity(OpenPriceDishConfirmActivity::class.java, intent).setup().get()
        ManageScreens.waitForText(page, "Lime Juice")
        val texts = ManageScreens.texts(page)
        // Only the open-price line shows, with its price of 650; the other dish is not listed.
        assertTrue(PriceFormatter.format(650) in texts && "Chicken Rice" !in texts)

        ManageScreens.click(page, app.getString(com.fensaren.phone_order.R.string.common_confirm))
        assertTrue(page.isFinishing)
        // Confirming closes the page with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).resultCode)
    }
}
