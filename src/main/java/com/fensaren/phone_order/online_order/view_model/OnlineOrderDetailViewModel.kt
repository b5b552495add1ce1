package com.fensaren.phone_order.online_order.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.delivery.go_food.GoFoodRepository
import com.fensaren.data.delivery.go_food.model.RejectRequestModel
import com.fensaren.data.delivery.go_food.readyOrderRequest
import com.fensaren.data.delivery.go_food.rejectOrderRequest
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.LoadState
import dagger.hilt.android.lifecycle.HiltViewModel
import gofood.AcceptOrderBlock
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A live GoFood order: accepted or rejected while new, marked ready while being prepared. Each
 * action goes to the platform, whose answer is then taken in again as the shop's order.
 */
@HiltViewModel
class OnlineOrderDetailViewModel @Inject constructor(
    private val orderRepository: OrderRepository,
    private val userRepository: UserRepository,
    private val goFoodRepository: GoFoodRepository,
) : ViewModel() {
    val order = mutableStateOf<PhoneParentOrderDetailModel?>(null)
    val loadState = mutableStateOf(LoadState.Idle)
    /** The list's status of the order, shown until the detail has loaded. */
    val orderStatus = mutableStateOf("")

    private suspend fun shopId() = userRepository.getUserInfo()?.user?.shopId.orEmpty()

    fun loadOrder(orderId: String, orderStatus: String) {
        this.orderStatus.value = orderStatus
        loadState.value = LoadState.Loading
        viewModelScope.launch {
            orderRepository.getOrderDetail(orderId, shopId())
                .onSuccess { order.value = it; loadState.value = LoadState.Completed }
                .onFailure { loadState.value = LoadState.Error }
        }
    }

    fun accept() = act { AcceptOrderBlock(goFoodRepository, it).invoke() }

    fun ready() = act { goFoodRepository.readyOrderRequest(order.value?.type == "delivery", it, emptyMap()) }

    fun reject() = act { goFoodRepository.rejectOrderRequest(it, RejectRequestModel()) }

    /** Runs [call] with the platform's order number, then takes the platform's order in again and reloads. */
    private fun act(call: suspend (String) -> Any?) {
        val current = order.value ?: return
        val platformId = current.remark ?: return
        loadState.value = LoadState.Loading
        viewModelScope.launch {
            runCatching { withContext(Dispatchers.IO) { call(platformId) } }
            goFoodRepository.requestOrderDetailAndPush(shopId(), 0, platformId, force = true)
            loadOrder(current.id.orEmpty(), orderStatus.value)
        }
    }
}
