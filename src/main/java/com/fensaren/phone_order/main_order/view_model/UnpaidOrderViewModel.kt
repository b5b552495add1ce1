/*
 * Holds the shop's unpaid orders for the unpaid list. It has no initPage, so the caller runs
 * loadUnpaidOrders and then observeUnpaidOrders in its own coroutine, since the second does not
 * return while the bus flow runs. Refreshes only emit "refresh_order_list" for the list. The paged
 * flow is rebuilt only by another loadUnpaidOrders call.
 */
package com.fensaren.phone_order.main_order.view_model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import orders.OrderEventBus

/** The shop's open (unpaid) orders; reloaded when the backend reports a new or changed order. */
@HiltViewModel
class UnpaidOrderViewModel @Inject constructor(
    private val orderRepository: OrderRepository,
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
) : ViewModel() {
    var unpaidOrders by mutableStateOf<Flow<PagingData<OrderItemModel>>?>(null)
        private set

    /**
     * Has no replay, so a refresh sent while nothing collects is lost. tryEmit fails once 8 are
     * waiting.
     */
    val eventFlow = MutableSharedFlow<EventModel<Unit>?>(extraBufferCapacity = 8)

    /** The shop's service method ("eat_first_pay_later" shows the table of each order). */
    val payMode = mutableStateOf("")

    /**
     * Reads the shop id and service method first, so payMode is set before unpaidOrders stops
     * being null. An empty shop id is sent if there is no user.
     */
    suspend fun loadUnpaidOrders() {
        val shopId = userRepository.getUserInfo()?.user?.shopId.orEmpty()
        payMode.value = shopRepository.getShopSettingCache()?.setting?.service_method.orEmpty()
        unpaidOrders = orderRepository.getOrderList(mapOf("shop_id" to shopId, "status" to listOf("UNPAID")))
            .cachedIn(viewModelScope)
    }

    /**
     * Suspends for as long as the bus flow runs, turning each bus event into a refresh.
     */
    suspend fun observeUnpaidOrders() {
        OrderEventBus.events.collect { refresh() }
    }

    /**
     * Same as refresh.
     */
    fun refreshUnpaidOrders() = refresh()

    /** Asks the list on screen to reload. */
    fun refresh() {
        eventFlow.tryEmit(EventModel("refresh_order_list"))
    }
}
