/*
 * Keeps one sub-order and its load state as Compose state, plus a shared flow of one-shot events.
 * loadSubOrderDetail fetches the sub-order by id for the user's shop. confirm and cancel send a
 * new status for the sub-order already held, then emit an event named after the action with
 * "_success" or "_failed" appended. The emitted event does not change subOrder.
 */
package com.fensaren.phone_order.sub_order_detail.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.order.model.detail.PhoneSubOrderDetailModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/** One sub-order; a guest's sub-order waiting for confirmation can be confirmed or cancelled. */
@HiltViewModel
class SubOrderDetailViewModel @Inject constructor(
    private val orderRepository: OrderRepository,
    private val userRepository: UserRepository,
) : ViewModel() {
    val subOrder = mutableStateOf<PhoneSubOrderDetailModel?>(null)
    val loadState = mutableStateOf(LoadState.Idle)
    /**
     * With no replay, events emitted while nothing collects are dropped; the buffer of 8 lets emit
     * return without waiting on a slow collector.
     */
    private val events = MutableSharedFlow<EventModel<Unit>?>(extraBufferCapacity = 8)

    fun eventFlow(): Flow<EventModel<Unit>?> = events

    /**
     * Falls back to an empty shop id when no user info or shop id is stored.
     */
    private suspend fun shopId() = userRepository.getUserInfo()?.user?.shopId.orEmpty()

    fun loadSubOrderDetail(subOrderId: String) {
        // Loading is set before the coroutine starts. A sub-order held from an earlier load is not
        // cleared, so the page keeps showing it.
        loadState.value = LoadState.Loading
        viewModelScope.launch {
            orderRepository.getSubOrderDetail(subOrderId, shopId())
                .onSuccess { subOrder.value = it; loadState.value = LoadState.Completed }
                .onFailure { loadState.value = LoadState.Error }
        }
    }

    fun confirm() = update("CONFIRMED", "order_confirm")

    fun cancel() = update("CANCELLED", "order_cancel")

    private fun update(status: String, event: String) {
        // Does nothing until a sub-order has loaded. For example, confirm() sends "CONFIRMED" and,
        // on success, emits "order_confirm_success".
        val id = subOrder.value?.id ?: return
        viewModelScope.launch {
            val result = orderRepository.updateSubOrderStatus(shopId(), id, status)
            events.emit(EventModel(if (result.isSuccess) "${event}_success" else "${event}_failed"))
        }
    }
}
