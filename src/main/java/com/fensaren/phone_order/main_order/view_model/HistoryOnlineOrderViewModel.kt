/*
 * Keeps the paged online-order list for the online history page, with delivery status and delivery
 * method filters from FilterListViewModel. initPage reads the shop id and builds the first list.
 * It then turns each order bus event into a "refresh_order_list" event, and searches and applied
 * filters rebuild the flow. Unlike the in-store model, its state is public and no status is sent
 * unless the drawer sets one.
 */
package com.fensaren.phone_order.main_order.view_model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.fensaren.data.order.model.FilterType
import com.fensaren.data.order.model.OnlineOrderItemModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import orders.OrderEventBus

/** The shop's online orders (delivery platforms and its own delivery), searched and filtered in the drawer. */
@HiltViewModel
class HistoryOnlineOrderViewModel @Inject constructor(
    private val orderRepository: OrderRepository,
    private val userRepository: UserRepository,
) : FilterListViewModel(listOf(FilterType.DeliveryStatus, FilterType.DeliveryMethod)) {
    val loadState = mutableStateOf(LoadState.NoLoading)
    var pagingData by mutableStateOf<Flow<PagingData<OnlineOrderItemModel>>?>(null)
        private set
    /**
     * Has no replay, so events sent while nothing collects are lost. tryEmit fails once 8 are
     * waiting.
     */
    val events = MutableSharedFlow<EventModel<Unit>?>(extraBufferCapacity = 8)
    val searchText = mutableStateOf("")

    /** The order marked as selected in the list. */
    val selectedOrderId = mutableStateOf("")
    /**
     * Empty until initPage reads the user.
     */
    private var shopId = ""

    fun initPage() {
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            shopId = userRepository.getUserInfo()?.user?.shopId.orEmpty()
            reload()
            loadState.value = LoadState.Completed
            // Must stay last, because collect suspends here for as long as the bus flow runs.
            OrderEventBus.events.collect { events.tryEmit(EventModel("refresh_order_list")) }
        }
    }

    private fun reload() {
        // For example, choosing Ready and Platform in the drawer sends shop_id, keyword,
        // delivery_status ["ready"] and delivery_method ["platform_delivery"].
        val params = mapOf("shop_id" to shopId, "keyword" to searchText.value)
        pagingData = orderRepository.getOnlineOrderList(params + filterParams).cachedIn(viewModelScope)
    }

    override fun onFilterApplied() = reload()

    /**
     * Every call rebuilds the paged flow; there is no debounce here.
     */
    fun onSearchChanged(text: String) {
        searchText.value = text
        reload()
    }

    fun onSearchCleared() = onSearchChanged("")

    /** The delivery platform's name as shown ("gofood" is GoFood). */
    fun platformName(platform: String) = when (platform) {
        "gofood" -> "GoFood"
        else -> platform
    }
}
