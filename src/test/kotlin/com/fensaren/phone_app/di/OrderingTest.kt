package com.fensaren.phone_app.di

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.mutableStateOf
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer
import stubs.server.Call
import stubs.server.a
import stubs.server.createOrder
import stubs.server.s

/** Ordering for a table against the backend stand-in, signed in as the seeded owner of shop 1001. */
@RunWith(RobolectricTestRunner::class)
class OrderingTest {
    private val server = BackendServer().start().useInApp()
    private val app = RuntimeEnvironment.getApplication()

    init {
        ManageScreens.login("owner", "owner123").getOrThrow()
    }

    @After
    fun stop() = server.shutdown()

    private val menu: List<DishesModel> by lazy {
        val retrofit = NetworkModule.retrofit(NetworkModule.okHttpClient(), NetworkModule.gson())
        runBlocking { DishesRepository(ApiModule.dishesApi(retrofit)).getCategorizedDishes("1001") }.getOrThrow().items!!.flatMap { it.dishes_list!! }
    }

    /** A cart line of [name]'s first SKU with the first value of each needing, as the menu adds it. */
    private fun line(name: String): ShoppingCarDishes {
        val dish = menu.first { it.name == name }
        val needs = dish.extra_needing_list?.associate { it.id to it.values!!.take(1) }
        val price = DishUtils.dishPrice(dish, dish.sku_list!![0], null, needs)
        return ShoppingCarDishes(dish, dish.sku_list!![0], null, needs, price = mutableStateOf(price))
    }

    private fun confirmPage(vararg lines: ShoppingCarDishes): ConfirmOrderActivity {
        val extras = bundleOf("car_dishes" to arrayListOf(*lines), "table_id" to "101", "table_name" to "A1")
        return Robolectric.buildActivity(ConfirmOrderActivity::class.java, Intent(app, ConfirmOrderActivity::class.java).putExtras(extras)).setup().get()
    }

    private fun tableOrders() = synchronized(server.state) { server.state.tableOrders("101") }

    @Test
    fun anEmptyTableOrdersTwoDishesFromTheMenuTurnsBusyAndTheConfirmPageReturnsTheOrder() {
        OrderNavigator.startOrdering("101", "A1")
        val menu = Robolectric.buildActivity(PlaceOrderActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        ManageScreens.click(menu, "Nasi Lemak")
        ManageScreens.click(menu, "Large")
        ManageScreens.click(menu, "Hot")
        ManageScreens.click(menu, ManageScreens.texts(menu).first { it.startsWith("Fried Egg") })
        ManageScreens.click(menu, "Add to order")
        ManageScreens.click(menu, "Chicken Rice")
        ManageScreens.click(menu, "Add to order")
        ManageScreens.click(menu, "Confirm order")

        val toConfirm = shadowOf(menu).nextStartedActivityForResult.intent
        val page = Robolectric.buildActivity(ConfirmOrderActivity::class.java, toConfirm).setup().get()
        ManageScreens.click(page, "Confirm order")
        ManageScreens.click(page, app.getString(com.fensaren.phone_order.R.string.common_confirm))
        ManageScreens.waitUntil { page.isFinishing }
        // Large Nasi Lemak 1590 with a fried egg 200, and a chicken rice 1100.
        val order = tableOrders().single()
        assertEquals(2890L, order.items.sumOf { it.unit * it.count })
        assertEquals(order.order_id, shadowOf(page).resultIntent.getStringExtra("order_id"))
        val retrofit = NetworkModule.retrofit(NetworkModule.okHttpClient(), NetworkModule.gson())
        val table = runBlocking { TableRepository(ApiModule.tableApi(retrofit)).getTableListNoPaging("1001") }.getOrThrow().items!!.first { it.table_num == "A1" }
        assertTrue(table.status != "empty")
        shadowOf(menu).receiveResult(toConfirm, Activity.RESULT_OK, shadowOf(page).resultIntent)
        assertTrue(menu.isFinishing)
    }

    @Test
    fun soldOutLinesLeaveTheCartAndAnAllSoldOutCartGoesBackWithItsLines() {
        synchronized(server.state) { server.state.dishes("1001").first { it.second.s("name") == "Chicken Rice" }.second.a("sku_list")[0].addProperty("stock_status", "sold_out") }
        val rice = line("Chicken Rice")
        val page = confirmPage(line("Nasi Lemak"), rice)
        ManageScreens.click(page, "Confirm order")
        ManageScreens.click(page, app.getString(com.fensaren.phone_order.R.string.common_confirm))
        ManageScreens.waitUntil { page.viewModel.soldOutDishes().isNotEmpty() }
        assertEquals(listOf("Nasi Lemak"), page.viewModel.orderDishes().map { it.name })
        assertTrue(tableOrders().isEmpty())

        val allGone = confirmPage(rice)
        ManageScreens.click(allGone, "Confirm order")
        ManageScreens.click(allGone, app.getString(com.fensaren.phone_order.R.string.common_confirm))
        ManageScreens.waitUntil { allGone.isFinishing }
        assertEquals(listOf(rice.shoppingCarId), shadowOf(allGone).resultIntent.getStringArrayExtra("sold_out_dishes")!!.toList())
    }

    @Test
    fun theOpenPricePageListsTheOrdersOpenPriceDishesAndConfirmOpensTheOrder() {
        val body = """{"shop_id":"1001","table_id":"101","dishes":[{"sku_id":"5013","quantity":2,"sale_price":650},{"sku_id":"5003","quantity":1}]}"""
        val orderId = synchronized(server.state) { server.state.createOrder(Call(JsonParser.parseString(body).asJsonObject, null)).order_id }
        val intent = Intent(app, OpenPriceDishConfirmActivity::class.java).putExtra("order_id", orderId)
        val page = Robolectric.buildActivity(OpenPriceDishConfirmActivity::class.java, intent).setup().get()
        ManageScreens.waitForText(page, "Lime Juice")
        val texts = ManageScreens.texts(page)
        assertTrue(PriceFormatter.format(650) in texts && "Chicken Rice" !in texts)

        ManageScreens.click(page, app.getString(com.fensaren.phone_order.R.string.common_confirm))
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).resultCode)
    }
}
