/*
 * Feeds the new-order list with the shop's unconfirmed orders, each turned into a
 * NewOrderItemModel with labels ready to show. initPage builds the paged flow once and then
 * listens to the order bus. Each bus event, like a call to refresh, only emits
 * "refresh_order_list" for the list on screen, so the flow itself is not rebuilt.
 */
package com.fensaren.phone_order.main_order.view_model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.map
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_order.main_order.model.NewOrderItemModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import mapper.OrderTextMapper
import orders.OrderEventBus

/** Orders waiting for the shop to confirm them; reloaded when the backend reports a new or changed order. */
@HiltViewModel
class NewOrderViewModel @Inject constructor(
    private val orderRepository: OrderRepository,
    private val userRepository: UserRepository,
) : ViewModel() {
    /**
     * Null until initPage has run.
     */
    var orderPagerFlow by mutableStateOf<Flow<PagingData<NewOrderItemModel>>?>(null)
        private set

    /**
     * Has no replay, so a refresh sent while the list is not collecting is lost. tryEmit fails
     * once 8 are waiting.
     */
    val viewEvents = MutableSharedFlow<EventModel<Unit>?>(extraBufferCapacity = 8)

    fun initPage() {
        viewModelScope.launch {
            val shopId = userRepository.getUserInfo()?.user?.shopId.orEmpty()
            // The mapping runs before cachedIn, so labels are built as each page loads, not as
            // rows are drawn.
            orderPagerFlow = orderRepository.getOrderList(mapOf("shop_id" to shopId, "status" to listOf("UNCONFIRMED")))
                .map { page -> page.map { it.toNewOrderItem() } }.cachedIn(viewModelScope)
            // Suspends this coroutine for as long as the bus flow runs.
            OrderEventBus.events.collect { refresh() }
        }
    }

    /** Asks the list on screen to reload. */
    fun refresh() {
        viewEvents.tryEmit(EventModel("refresh_order_list"))
    }
}

/**
 * takeTypeDetailLabel holds the status text, and slotEndAt is always null. A table order shows its
 * table number, or nothing when it has none. Any other order shows its pick-up code after "#",
 * e.g. 42 becomes "#42".
 */
private fun OrderItemModel.toNewOrderItem() = NewOrderItemModel(
    id = order_id,
    takeType = OrderTextMapper.typeText(this, Utils.getApp().resources),
    status = status,
    takeTypeDetailLabel = StringUtils.getString(OrderTextMapper.statusTextResId(this)),
    cartQuantity = quantity,
    orderNumberLabel = if (is_table_order) table_num.orEmpty() else "#$pick_up_code",
    orderTotal = total_price,
    slotEndAt = null,
)
