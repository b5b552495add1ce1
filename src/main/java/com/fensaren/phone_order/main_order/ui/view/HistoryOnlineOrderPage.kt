/*
 * Shows a searchable, pull-to-refresh, paged list of past online orders backed by
 * HistoryOnlineOrderViewModel. The public page passes the view model's load state to
 * LoadStateContent, which renders PageContentView. Both composables obtain the same view model
 * through viewModel(). PageContentView collects the view model's paging flow into lazy items and
 * reloads them on a "refresh_order_list" event or a swipe. It also watches the list's scroll
 * position to decide whether the swipe gesture is allowed, and tapping a row opens that order's
 * detail.
 */
package com.fensaren.phone_order.main_order.ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.items
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.fensaren.phone_order.main_order.view_model.HistoryOnlineOrderViewModel
import loadstate.LoadStateContent
import widget.PagingFooter
import delivery.toDeliveryMethodLabel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import navigation.OrderNavigator
import status.toColor
import widget.SearchBar

@Composable
fun HistoryOnlineOrderPage() {
    val viewModel = viewModel<HistoryOnlineOrderViewModel>()

    LoadStateContent(viewModel.loadState.value) {
        PageContentView()
    }
}

@Composable
private fun PageContentView() {
    val viewModel = viewModel<HistoryOnlineOrderViewModel>()
    val pagingData = viewModel.pagingData
    val orders = pagingData?.collectAsLazyPagingItems()
    // The key changes with the hash of the collected paging items, so the event collector below
    // restarts for a new items object and its refresh call reaches the current list; a null flow
    // gives key 0.
    val listKey = orders?.hashCode() ?: 0

    // Null events and events with any other name are ignored; only "refresh_order_list" reloads
    // the list.
    LaunchedEffect(listKey) {
        viewModel.events.collect { data ->
            data?.let {
                when (it.event) {
                    "refresh_order_list" -> orders?.refresh()
                }
            }
        }
    }

    val listState = rememberLazyListState()

    var isAtTop by remember { mutableStateOf(true) }

    // Pull-to-refresh is only enabled while the list is scrolled to the very top.
    LaunchedEffect(listState) {
        // Only the scroll offset is observed here; the index is read when an offset emits, so
        // offset 0 at index 0 maps to true and offset 0 at index 3 maps to false.
        snapshotFlow {
            listState.firstVisibleItemScrollOffset
        }.map {
            it == 0 && listState.firstVisibleItemIndex == 0
        }.distinctUntilChanged().collect {
            isAtTop = it
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        SearchBar(
            text = viewModel.searchText.value,
            onTextChange = { text -> viewModel.onSearchChanged(text) },
            onClear = { viewModel.onSearchCleared() })

        // The indicator shows only while the paging refresh load is in progress, and it stays idle
        // when there are no paging items.
        val refreshState = rememberSwipeRefreshState(
            isRefreshing = orders?.loadState?.refresh is LoadState.Loading
        )

        SwipeRefresh(
            state = refreshState, onRefresh = { orders?.refresh() },
            modifier = Modifier.fillMaxSize(),
            swipeEnabled = isAtTop,
            indicator = { swipeState, trigger -> SwipeRefreshIndicator(swipeState, trigger) },
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // When pagingData is null, no rows or footer are emitted and only the search bar
                // is visible.
                orders?.let { pagingItems ->
                    items(pagingItems) { item ->
                        val mealNumber = item!!.meal_number
                        val status = item.status
                        val deliveryMethod = item.delivery_method
                        // Platform deliveries show the platform name from the view model, and
                        // every other method is mapped to a string resource label.
                        val deliveryMethodLabel =
                            if (deliveryMethod == "platform_delivery") viewModel.platformName(item.platform) else stringResource(deliveryMethod.toDeliveryMethodLabel())
                        val price = item.amount_display
                        val time = item.order_at
                        // The row shows the meal number with a "#" prefix, so 42 appears as "#42".
                        // It receives the currently selected order id alongside its own id.
                        HistoryOrderListItemView(
                            id = "#$mealNumber",
                            status = status,
                            statusColor = status.toColor(),
                            deliverType = deliveryMethodLabel,
                            price = price,
                            selectedOrderId = viewModel.selectedOrderId.value,
                            orderId = item.order_id,
                            orderDateTime = time
                        ) {
                            // Tapping a row opens the detail screen for that row's order id.
                            OrderNavigator.openOrderDetail(
                                item.order_id,
                                false
                            )
                        }
                    }
                    item {
                        // The footer sits after the last order and is given the paging items, with
                        // an empty trailing lambda.
                        PagingFooter(pagingItems) {}
                    }
                }
            }
        }
    }
}
