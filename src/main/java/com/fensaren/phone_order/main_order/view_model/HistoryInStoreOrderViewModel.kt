/*
 * Keeps the paged list of closed in-store orders for the in-store history page, adding type,
 * payment and status filters from FilterListViewModel. initPage reads the shop id and service
 * method and builds the first list. It then turns each order bus event into a "refresh_order_list"
 * event. Later searches and applied filters rebuild the paged flow with the same shop id. State is
 * exposed read-only through the accessor functions.
 */
package com.fensaren.phone_order.main_order.view_model

import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.fensaren.data.order.model.FilterType
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import orders.OrderEventBus

/** Closed in-store orders (paid, cancelled, refunded), searched by pick-up code or table and filtered in the drawer. */
@HiltViewModel
class HistoryInStoreOrderViewModel @Inject constructor(
    private val orderRepository: OrderRepository,
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
) : FilterListViewModel(listOf(FilterType.Type, FilterType.PaymentMethod, FilterType.Status)) {
    /**
     * Goes from NoLoading to Loading to Completed inside initPage.
     */
    private val loadState = mutableStateOf(LoadState.NoLoading)
    /**
     * Null until initPage builds the first flow, then replaced by each reload.
     */
    private var orders by mutableStateOf<Flow<PagingData<OrderItemModel>>?>(null)
    /**
     * Has no replay, so events sent while nothing collects listEvents are lost. tryEmit fails once
     * 8 are waiting for a slow collector.
     */
    private val events = MutableSharedFlow<EventModel<Unit>?>(extraBufferCapacity = 8)
    private val searchText = mutableStateOf("")
    private val serviceMethod = mutableStateOf("")
    /**
     * Empty until initPage has read the user, so a reload before that sends an empty shop_id.
     */
    private var shopId = ""

    fun initPage() {
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            // Empty when there is no user info or shop id.
            shopId = userRepository.getUserInfo()?.user?.shopId.orEmpty()
            serviceMethod.value = shopRepository.getShopSettingCache()?.setting?.service_method.orEmpty()
            reload()
            loadState.value = LoadState.Completed
            // Kept last because collect suspends this coroutine for as long as the bus flow runs.
            // Each bus event becomes one refresh event.
            OrderEventBus.events.collect { events.tryEmit(EventModel("refresh_order_list")) }
        }
    }

    private fun reload() {
        val params = mapOf(
            "shop_id" to shopId, "is_online" to false, "status" to listOf("PAID", "CANCELLED", "REFUNDED"), "keyword" to searchText.value,
        )
        // Keys from filterParams win over the base map. Choosing Paid under Status turns status
        // into ["PAID"] instead of all three, and choosing Dine in adds order_type ["in-store"].
        // cachedIn ties the new flow to the view model's scope.
        orders = orderRepository.getOrderList(params + filterParams).cachedIn(viewModelScope)
    }

    override fun onFilterApplied() = reload()

    /** The paged orders. */
    fun pagedOrders() = orders

    /** Events for the list ("refresh_order_list"). */
    fun listEvents(): SharedFlow<EventModel<Unit>?> = events

    fun pageLoadState(): State<LoadState> = loadState

    /** The search text. */
    fun searchQuery(): State<String> = searchText

    /** The shop's service method, which decides whether rows show their table. */
    fun shopServiceMethod(): State<String> = serviceMethod

    /** The search text changed. */
    fun onSearchChanged(text: String) {
        // Every call rebuilds the paged flow; there is no debounce here.
        searchText.value = text
        reload()
    }

    /** The search was cleared. */
    fun onSearchCleared() = onSearchChanged("")
}
