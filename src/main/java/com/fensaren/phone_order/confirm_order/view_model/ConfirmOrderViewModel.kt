/*
 * Holds the confirm page's state in private Compose states, handed out through getters of the same
 * name, then builds and sends the order. loadOrderDishesInfo runs first: it turns cart entries
 * into lines with display labels and sets the table and order type. selectDishes and
 * updateDishesRemark attach remarks to single lines, submit opens the confirm dialog, and
 * confirmOrder sends each line's SKU, quantity and extras. Results reach the page through
 * placeOrderEventResultFlow and toasts, and sold-out lines are collected in soldOut.
 */
package com.fensaren.phone_order.confirm_order.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.data.order.exception.DishesSoldOutException
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.order.model.ShoppingCarDishes
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import toast.MessageToaster

/** A cart line on the confirm page: id is the line's shoppingCarId, remark the kitchen's note for it. */
data class ConfirmDishModel(
    val id: String,
    val name: String,
    val labels: List<String>,
    val remark: String?,
    val carDishes: ShoppingCarDishes,
)

/** The confirm page: the cart, the table, order type and remark, and placing the order. */
@HiltViewModel
class ConfirmOrderViewModel @Inject constructor(
    private val orderRepository: OrderRepository,
    private val userRepository: UserRepository,
) : ViewModel() {
    private val loadState = mutableStateOf(LoadState.NoLoading)
    private val submitState = mutableStateOf(LoadState.NoLoading)
    private val submitting = mutableStateOf(false)
    private val keyboardVisible = mutableStateOf(false)
    private val fullScreenLoading = mutableStateOf(false)
    private val confirmDialogVisible = mutableStateOf(false)
    private val remarkDialogVisible = mutableStateOf(false)
    private val remark = mutableStateOf("")
    private val infoText = mutableStateOf("")
    /**
     * Starts as in-store and becomes take-away when loadOrderDishesInfo gets no table. Nothing
     * here sets it back, so a later load with a table keeps take-away.
     */
    private val orderType = mutableStateOf(PlaceOrderViewModel.ORDER_TYPE_IN_STORE)
    private val dishes = mutableStateListOf<ConfirmDishModel>()
    /**
     * Only ever added to, so repeated sold-out failures keep adding to this list.
     */
    private val soldOut = mutableStateListOf<ConfirmDishModel>()
    private var selectedId: String? = null
    private var tableId: String? = null

    /** order_create_success with the new order, or all_dishes_invalid when nothing can be ordered. */
    val placeOrderEventResultFlow = MutableSharedFlow<EventModel<OrderCreateResultModel>?>()

    fun loadState() = loadState
    fun submitState() = submitState
    fun submitting() = submitting
    fun keyboardVisible() = keyboardVisible
    fun fullScreenLoading() = fullScreenLoading
    fun confirmDialogVisible() = confirmDialogVisible
    fun remarkDialogVisible() = remarkDialogVisible
    fun remark() = remark
    fun infoText() = infoText
    fun orderType() = orderType
    fun shoppingCarDishes(): List<ConfirmDishModel> = dishes
    /**
     * Returns the same list as shoppingCarDishes.
     */
    fun orderDishes(): List<ConfirmDishModel> = dishes
    fun soldOutDishes(): List<ConfirmDishModel> = soldOut
    /**
     * Null when no line is selected or the selected line has since been removed.
     */
    fun selectedDishes() = dishes.firstOrNull { it.id == selectedId }

    /** The cart of [tableName]; without a table the order is taken away. */
    fun loadOrderDishesInfo(cart: List<ShoppingCarDishes>, tableId: String?, tableName: String?) {
        this.tableId = tableId
        infoText.value = tableName.orEmpty()
        // A null table id and an empty one both mean take-away.
        if (tableId.isNullOrEmpty()) orderType.value = PlaceOrderViewModel.ORDER_TYPE_TAKE_AWAY
        dishes.clear()
        // Each line starts without a remark, so loading again drops remarks set earlier.
        dishes.addAll(cart.map { ConfirmDishModel(it.shoppingCarId, it.dishes.name, labels(it), null, it) })
        loadState.value = if (dishes.isEmpty()) LoadState.Empty else LoadState.Completed
    }

    /** Opens the remark dialog for a line. */
    fun selectDishes(carDishes: ShoppingCarDishes) {
        selectedId = carDishes.shoppingCarId
        remarkDialogVisible.value = true
    }

    fun updateDishesRemark(remark: String) {
        // Matches by shoppingCarId. With no selection, or a removed line, the index is -1 and
        // nothing changes. The line is replaced by a copy so the state list sees the change.
        val index = dishes.indexOfFirst { it.id == selectedId }
        if (index >= 0) dishes[index] = dishes[index].copy(remark = remark)
    }

    /**
     * An empty cart totals zero.
     */
    fun total() = dishes.sumOf { it.carDishes.amount() }

    /** Asks to confirm before placing the order. */
    fun submit() {
        // An empty cart never opens the confirm dialog.
        if (dishes.isNotEmpty()) confirmDialogVisible.value = true
    }

    /** Places the order; sold-out lines leave the cart (all of them: all_dishes_invalid). */
    fun confirmOrder() {
        viewModelScope.launch {
            submitting.value = true
            // Without user info the shop id is sent empty, and without a table so is table_id.
            val shopId = userRepository.getUserInfo()?.user?.shopId.orEmpty()
            val params = mapOf(
                "shop_id" to shopId, "table_id" to tableId.orEmpty(), "order_type" to orderType.value, "remark" to remark.value,
                "dishes" to dishes.map { line ->
                    val car = line.carDishes
                    // The line's chosen SKU is used first, then the dish's first SKU. A dish with
                    // neither sends a null sku_id. quantity is the line's current count.
                    mapOf("sku_id" to (car.skuList ?: car.dishes.sku_list?.firstOrNull())?.id, "quantity" to car.quantity.value,
                        "remark" to line.remark.orEmpty(), "extras" to extras(car))
                },
            )
            val result = orderRepository.createOrder(params)
            // Cleared as soon as the request returns, before the result is looked at.
            submitting.value = false
            submitState.value = if (result.isSuccess) LoadState.Completed else LoadState.Error
            // The flow has no replay or buffer. An event emitted while nobody collects is lost,
            // and with collectors present emit waits until each has taken it.
            result.onSuccess { placeOrderEventResultFlow.emit(EventModel("order_create_success", it)) }
            when (val error = result.exceptionOrNull()) {
                null -> {}
                is DishesSoldOutException -> {
                    // Finds lines with the same SKU rule used in the request. A line is gone when
                    // the SKU it sent is in the error's list, and every line sharing that SKU goes
                    // with it.
                    val gone = dishes.filter { (it.carDishes.skuList ?: it.carDishes.dishes.sku_list?.firstOrNull())?.id in error.skuIds }
                    soldOut.addAll(gone)
                    // Compares counts. For example, with 3 lines all sold out, all_dishes_invalid
                    // is sent and the cart stays as it is. With 1 of 3 sold out, that line is
                    // removed and its name is toasted.
                    if (gone.size == dishes.size) {
                        placeOrderEventResultFlow.emit(EventModel("all_dishes_invalid"))
                    } else {
                        dishes.removeAll(gone)
                        // Names are joined with ", ", the joinToString default.
                        MessageToaster.show(gone.joinToString { it.name })
                    }
                }
                else -> MessageToaster.show(error.message.orEmpty())
            }
        }
    }

    /**
     * Builds a line's labels in this order: the SKU spec name and the pizza size, de-duplicated
     * only against each other. Then come options and needings, combo products, toppings by level
     * that are ExtraValue, and plain toppings that have an extra value. Options, needings and
     * combo products get " xN" when their count is above 1, so Cheese with count 2 becomes "Cheese
     * x2".
     */
    private fun labels(car: ShoppingCarDishes): List<String> =
        listOfNotNull(car.skuList?.spec?.name, car.pizzaSize.value?.name).distinct() +
            (car.hotel_feature_extra_option.orEmpty().values + car.hotel_feature_needing.orEmpty().values).flatten()
                .map { if (it.count.value > 1) "${it.name} x${it.count.value}" else it.name } +
            car.combo_extra_option_list.orEmpty().map { if (it.quantity > 1) "${it.product.name} x${it.quantity}" else it.product.name } +
            car.toppingsByLevel.orEmpty().values.flatten().mapNotNull { (it as? ExtraValue)?.name } +
            car.toppings.mapNotNull { it.extraValue?.name }

    /** The order line's extras as the backend takes them: options, needings, combo products, pizza modifiers and toppings. */
    private fun extras(car: ShoppingCarDishes): List<Map<String, Any>> =
        (car.hotel_feature_extra_option.orEmpty().values + car.hotel_feature_needing.orEmpty().values).flatten()
            .map { mapOf("id" to it.id, "quantity" to it.count.value) } +
            car.combo_extra_option_list.orEmpty().map { mapOf("id" to it.product.id, "quantity" to it.quantity) } +
            car.toppingsByLevel.orEmpty().values.flatten().filterIsInstance<ExtraValue>()
                .map { mapOf("id" to it.id, "quantity" to it.count.value) } +
            car.toppings.mapNotNull { t -> t.extraValue?.let { mapOf("id" to it.id, "quantity" to t.quantity) } }
}
