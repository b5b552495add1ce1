package com.fensaren.phone_order.parent_order_detail.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.order.exception.CloudPrinterEmptyException
import com.fensaren.data.order.exception.CloudPrinterOfflineException
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.ext.isPayingOrder
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.model.PhonePayChannelListModel
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.LoadState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import orders.OrderEventBus

/**
 * A parent order with its sub-orders: cancelled with a reason, refunded with a reason and a
 * channel, printed on the shop's cloud printers, its open-price dishes priced; the tips and
 * dialogs the page shows.
 */
@HiltViewModel
class ParentOrderDetailViewModel @Inject constructor(
    private val orderRepository: OrderRepository,
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
    private val cloudPrinterRepository: CloudPrinterRepository,
) : ViewModel() {
    private val pageState = mutableStateOf(LoadState.Loading)
    private val operateState = mutableStateOf(LoadState.Idle)
    private val order = mutableStateOf<PhoneParentOrderDetailModel?>(null)
    private val selectedDish = mutableStateOf<DishItem?>(null)
    private val refundReason = mutableStateOf("")
    private val refundNote = mutableStateOf("")
    private var refundChannels: List<PhonePayChannelListModel>? = null
    private var refundMethod: PhonePayChannelListModel? = null
    private val unconfirmTips = mutableStateOf(false)
    private val permissionTips = mutableStateOf(false)
    private val refundConfirm = mutableStateOf(false)
    private val printerNotConnected = mutableStateOf(false)
    private val printing = mutableStateOf(false)
    private var user: User? = null
    private var shopId = ""
    private var orderId = ""

    /** The tip that a split-checkout order can't be cancelled; the page's cancel dialog is the same flag. */
    val splitCheckoutVisible = mutableStateOf(false)
    val cancelDialogState get() = splitCheckoutVisible
    val shopSetting = mutableStateOf<ShopSettingModel?>(null)

    fun pageLoadState(): State<LoadState> = pageState
    fun operateLoadState(): State<LoadState> = operateState
    fun orderDetail(): State<PhoneParentOrderDetailModel?> = order
    fun openPriceDish(): State<DishItem?> = selectedDish
    fun refundDefaultValue(): State<String> = refundReason
    fun refundDefaultNote(): State<String> = refundNote
    fun refundChannelList() = refundChannels
    fun cannotCancelTipsVisible(): State<Boolean> = splitCheckoutVisible
    fun refundConfirmVisible(): MutableState<Boolean> = refundConfirm
    fun printerNotConnectedVisible(): MutableState<Boolean> = printerNotConnected
    fun printingVisible(): MutableState<Boolean> = printing
    fun currentUser() = user

    /** No operation while a terminal payment is running on the order. */
    fun canOperate() = !order.value.isPayingOrder()

    /** The phone checks out through the backend, never in a local (offline) mode. */
    fun isLocalMode() = false

    fun isUnconfirmTipsVisible() = unconfirmTips.value
    fun setUnconfirmTipsVisible(visible: Boolean) { unconfirmTips.value = visible }
    fun setCheckoutBlocked(blocked: Boolean) = setUnconfirmTipsVisible(blocked)
    fun isPermissionTipsVisible() = permissionTips.value
    fun setPermissionTipsVisible(visible: Boolean) { permissionTips.value = visible }
    fun setPermissionDialogVisible(visible: Boolean) = setPermissionTipsVisible(visible)

    fun loadOrderDetail(orderId: String) {
        this.orderId = orderId
        viewModelScope.launch {
            user = userRepository.getUserInfo()?.user
            shopId = user?.shopId.orEmpty()
            shopSetting.value = shopRepository.getShopSettingCache()
            refresh()
            refundChannels = shopRepository.getShopPaymentSetting(shopId).getOrNull()?.pay_channel_list?.filter { it.is_open }
        }
        // The backend's order events (MainActivity hands them to this bus) reload the detail.
        viewModelScope.launch { OrderEventBus.events.collect { refresh() } }
    }

    private suspend fun refresh() {
        orderRepository.getOrderDetail(orderId, shopId)
            .onSuccess { order.value = it; pageState.value = LoadState.Completed }
            .onFailure { if (order.value == null) pageState.value = LoadState.Error }
    }

    /** Runs [call] under the page's loading overlay, then reloads the order. */
    private fun operate(call: suspend () -> Result<*>) {
        operateState.value = LoadState.Loading
        viewModelScope.launch {
            call()
            refresh()
            operateState.value = LoadState.Completed
        }
    }

    fun selectDish(dish: DishItem) { selectedDish.value = dish }

    /** Sets the selected open-price dish's price (cents) and weight. */
    fun addDishToOrder(dishId: String, price: Long?, weight: Double?) =
        operate { orderRepository.updateDishesOpenPrice(dishId, price, weight, orderId, shopId) }

    private var cancelReason = ""
    private var cancelRemark = ""

    fun submitCancelReason(reasonType: String, reasonMessage: String) {
        cancelReason = reasonType
        cancelRemark = reasonMessage
        cancelOrder()
    }

    fun cancelOrder() = operate { orderRepository.cancelOrder(shopId, orderId, cancelReason, cancelRemark) }

    fun saveRefundReason(reasonType: String, otherReason: String) {
        refundReason.value = reasonType
        refundNote.value = otherReason
    }

    fun choosePaymentMethod(method: PhonePayChannelListModel) {
        refundMethod = method
        refundConfirm.value = true
    }

    fun confirmRefund() = operate {
        orderRepository.refundOrder(shopId, orderId, refundReason.value, refundNote.value, refundMethod?.enum.orEmpty())
    }

    /** Prints the order's bill on the shop's cloud printers. */
    fun printOrder() = print("bill")

    /** Prints a paid order's receipt. */
    fun clearOrderSheet() = print("receipt")

    /** Closes the print choices with nothing printed. */
    fun resetOrderSheet() {
        printing.value = false
    }

    private fun print(paperType: String) {
        printing.value = true
        viewModelScope.launch {
            cloudPrinterRepository.printOrder(shopId, orderId, null, null, paperType).onFailure {
                if (it is CloudPrinterOfflineException || it is CloudPrinterEmptyException) printerNotConnected.value = true
            }
            printing.value = false
        }
    }
}
