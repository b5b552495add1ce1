/*
 * Each test instance starts a BackendServer, signs in "owner", builds PlaceOrderViewModel from
 * repositories over one Retrofit, loads table 101 and waits until loading completes. Only then
 * does a test run. The tests call the view model directly through selectDish, updateCart,
 * addOrUpdateTopping and the filter methods. They check its cart lines, pizza price and labels,
 * never a screen.
 */
package com.fensaren.phone_app.di

import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.dish.model.CategorizedDishesModel
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.data.dish.model.ExtraModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.data.dish.model.ChooseLimit
import com.fensaren.data.dish.model.PizzaSizeGroupItem
import com.fensaren.data.dish.repository.DishesRepository
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.order.model.PizzaPortion
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.order.model.SelectedComboProduct
import com.fensaren.phone_order.place_order.view_model.DishesOperate
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.BackendServer

/** The ordering view model's pricing rules over the stand-in's seeded menu of shop 1001. */
@RunWith(RobolectricTestRunner::class)
class PlaceOrderRulesTest {
    /**
     * Declared above the init block so the server is already running when signIn and loadTable
     * reach it. Kotlin runs property initializers and init blocks in source order.
     */
    private val server = BackendServer().start().useInApp()
    private val vm: PlaceOrderViewModel

    init {
        // signIn logs in and refreshes shop info through its own repository instances, before this
        // view model is built over a fresh set.
        signIn("owner")
        val app = RuntimeEnvironment.getApplication()
        val retrofit = NetworkModule.retrofit(NetworkModule.okHttpClient(), NetworkModule.gson())
        val users = UserRepository(app, ApiModule.userApi(retrofit))
        vm = PlaceOrderViewModel(
            DishesRepository(ApiModule.dishesApi(retrofit)),
            LoginRepository(ApiModule.loginApi(retrofit), ApiModule.userApi(retrofit), users), users,
            ShopRepository(app, ApiModule.shopApi(retrofit), ApiModule.experienceModeApi(retrofit)),
            CRMRepository(ApiModule.crmApi(retrofit)),
        )
        // The load answers on other threads, so the next line polls until the view model reports
        // Completed.
        vm.loadTable("101", "A1", false)
        // await gives up after 300 rounds of 50 ms of looper time plus a 50 ms sleep, failing the
        // whole class setup.
        await { vm.loadState.value.takeIf { it == LoadState.Completed } }
    }

    /**
     * Each test instance has its own server, so every test ends by shutting down the one it
     * started.
     */
    @After
    fun stop() = server.shutdown()

    /**
     * Looks in the loaded categories first and falls back to a search. first() throws when the
     * search finds nothing, which fails the test.
     */
    private fun dish(name: String) = vm.categoryDishes.value.orEmpty().values.flatten().firstOrNull { it.name == name }
        ?: vm.run { searchDishes(name); searchResults.first() }

    @Test
    fun pizzaBuilderCostsItsSizeAndStepChoicesAndAPizzaKeepsItsToppingLimits() {
        val builder = dish("Build Your Pizza")
        vm.selectDish(builder)
        // Index 1 is the second size, the 12 inch one that the price comment below counts at 3400.
        val large = builder.sku_list!![1]
        // For each builder step, takes the first item's option group and chooses that group's last
        // value, keyed by group id.
        val choices = builder.pizza_builder_steps!!.associate { step ->
            val group = step.items!!.first().extra_option!!
            group.id to listOf(group.values!!.last())
        }
        vm.updateCart(DishesOperate.Add, builder, large, pizzaSizeItem = PizzaSizeGroupItem(large.id, large.spec.name, large.sale_price),
            pizzaModifiers = choices)
        // 12 inch 3400 + Stuffed 400 + Olive 300
        assertEquals(listOf(4100L), vm.cart.values.map { it.price.value })

        // ChooseLimit(0, 1) lets at most one value of this group be chosen.
        val topping = ExtraModel("t", "Toppings", listOf(ExtraValue("a", "Ham", 300), ExtraValue("b", "Corn", 200)), ChooseLimit(0, 1))
        // A Small size at 2000 with room for two toppings, so capacity is not what refuses the
        // second topping.
        val pizza = DishesModel("p", "Margherita", pizza_size_list = listOf(PizzaSizeGroupItem("s", "Small", 2000, max_topping_capacity = 2)))
        vm.selectDish(pizza)
        vm.addOrUpdateTopping(topping.values!![0], topping, listOf(PizzaPortion.LEFT), null)
        vm.addOrUpdateTopping(topping.values!![1], topping, listOf(PizzaPortion.WHOLE), null)
        // A half-pizza topping costs in full; the second value of a max_choose 1 topping is refused.
        assertEquals(2300L, vm.pizzaPrice(pizza).unitPrice)
        // Quantity 2 of the 2300 unit price gives the 4600 line amount checked below.
        vm.updateCart(DishesOperate.Add, pizza, pizzaSizeItem = vm.selectedPizzaSize.value, pizzaToppings = vm.selectedToppings.toList(), quantity = 2)
        assertEquals(4600L, vm.cart.values.last().amount())
    }

    @Test
    fun theSoldOutFilterListsTheSoldOutDishesOfTheChosenCategory() {
        // Only this dish of the category is marked sold_out, and Satay stays in stock.
        val soldOut = DishesModel("d", "Otak Otak", stock_status = "sold_out")
        // Replaces the loaded menu with the single category "c", so the expected map holds nothing
        // else.
        vm.applyAllDishes(listOf(CategorizedDishesModel("c", "Snacks", listOf(soldOut, DishesModel("e", "Satay", stock_status = "in_stock")))))
        vm.filterCategories(PlaceOrderViewModel.OUT_OF_STOCK_TODAY)
        vm.selectCategory("c")
        assertEquals(mapOf("c" to listOf(soldOut)), vm.categoryDishes.value)
    }

    @Test
    fun comboCostsItsSetPriceAndThePriceDifferenceOfEachChosenProduct() {
        val combo = dish("Lunch Combo")
        vm.selectDish(combo)
        fun picks(drink: Int) = combo.products!!.let { listOf(it[0], it[2 + drink]) }.map { SelectedComboProduct(it.group_id!!, it) }
        // Two adds with equal picks merge into one line of quantity 2, 2 × (1800 + 100) = 3800.
        // The picks(0) add stays a separate 1800 line.
        vm.updateCart(DishesOperate.Add, combo, vm.selectedSku.value, selectedComboProducts = picks(1))
        vm.updateCart(DishesOperate.Add, combo, vm.selectedSku.value, selectedComboProducts = picks(1))
        vm.updateCart(DishesOperate.Add, combo, vm.selectedSku.value, selectedComboProducts = picks(0))
        // The same picks make one line of two; the iced tea adds its 100 to the set's 1800.
        assertEquals(listOf(3800L, 1800L), vm.cart.values.map { it.amount() }.sortedDescending())
        // selectionLabels gives the names of the chosen combo products when every other selection
        // is null.
        assertEquals(listOf("Nasi Lemak", "Teh Tarik Iced"),
            vm.selectionLabels(combo, vm.selectedSku.value, null, null, null, null, picks(1)))
    }
}
