/*
 * Loads one order's detail into order and tracks the load with loadState. It can also cancel the
 * loaded order. A cancel needs an order already loaded. On success it reloads the detail so the
 * page shows the new status; on failure it sends order_cancel_failed through the event flow.
 */
package com.fensaren.phone_order.history_online_order_detail.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/** A past online order; one still open can be cancelled. */
@HiltViewModel
class HistoryOnlineOrderDetailViewModel @Inject constructor(
    private val orderRepository: OrderRepository,
    private val userRepository: UserRepository,
) : ViewModel() {
    val order = mutableStateOf<PhoneParentOrderDetailModel?>(null)
    val loadState = mutableStateOf(LoadState.Idle)
    /**
     * Eight buffer slots let emit return without waiting on a slow collector. With no collector,
     * an event is dropped.
     */
    private val events = MutableSharedFlow<EventModel<Unit>?>(extraBufferCapacity = 8)

    fun eventFlow(): Flow<EventModel<Unit>?> = events

    private suspend fun shopId() = userRepository.getUserInfo()?.user?.shopId.orEmpty()

    fun loadOrderDetail(orderId: String) {
        // Set before the launch, so the page sees Loading at once. A reload after a cancel keeps
        // the old order in order until the new one arrives.
        loadState.value = LoadState.Loading
        viewModelScope.launch {
            orderRepository.getOrderDetail(orderId, shopId())
                .onSuccess { order.value = it; loadState.value = LoadState.Completed }
                .onFailure { loadState.value = LoadState.Error }
        }
    }

    fun cancelOrder() {
        // Does nothing until an order has loaded; the id comes from the loaded order, not from
        // loadOrderDetail's argument.
        val id = order.value?.id ?: return
        viewModelScope.launch {
            // The last two arguments are always passed empty.
            orderRepository.cancelOrder(shopId(), id, "", "")
                .onSuccess { loadOrderDetail(id) }
                .onFailure { events.emit(EventModel("order_cancel_failed")) }
        }
    }
}
