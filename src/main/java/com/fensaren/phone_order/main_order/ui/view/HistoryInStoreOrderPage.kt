/*
 * Renders a searchable, paged history of in-store orders inside a pull-to-refresh list.
 * HistoryInStoreOrderPage passes the view model's page load state to LoadStateContent and supplies
 * PageContentView as its content. PageContentView collects the view model's paged order flow and
 * refreshes it when a list event arrives. It also tracks whether the list is at its top, so the
 * refresh gesture is only enabled there. Each loaded order is turned into display strings by
 * renderOrderItem and drawn by HistoryOrderListItemView, and a paging footer follows the last row.
 */
package com.fensaren.phone_order.main_order.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.items
import com.blankj.utilcode.util.TimeUtils
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.phone_order.R
import com.fensaren.phone_order.main_order.view_model.HistoryInStoreOrderViewModel
import com.fensaren.project_common.utils.PriceFormatter
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import loadstate.LoadStateContent
import widget.PagingFooter
import mapper.OrderTextMapper
import navigation.OrderNavigator
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import widget.IconText
import widget.SearchBar

@Composable
fun HistoryInStoreOrderPage() {
    // viewModel() here and in PageContentView resolves to the same instance for the same owner and
    // type, so the load state, search query and paged orders all come from one state holder.
    val model: HistoryInStoreOrderViewModel = viewModel()
    val loadState = model.pageLoadState().value

    LoadStateContent(
        state = loadState,
        onContent = { PageContentView() })
}

/**
 * Draws one order card: a title with a coloured status tag, a type and price row, an optional
 * table row, then the order number and creation time.
 */
@Composable
fun HistoryOrderListItemView(
    title: String,
    orderStatus: String,
    orderStatusText: String,
    orderTypeText: String,
    price: Long,
    tableNum: String? = null,
    payType: String? = null,
    orderNo: String? = null,
    createTime: Long?,
    onClick: () -> Unit,
) {
    // Matching is exact and case-sensitive, so a value such as "paid" or an unknown status falls
    // through to the default colour.
    val statusColor = when (orderStatus) {
        "completed",
        "PAID",
        "CONFIRMED" -> AppColors.statusSuccess

        "UNCONFIRMED" -> AppColors.statusPending
        else -> AppColors.statusDefault
    }

    // The clip and background come before the padding, but clickable comes after it, so taps
    // register only inside the padded area. End padding is 0 so the status tag can reach the
    // card's right edge.
    Column(
        modifier = Modifier
            .clip(AppShapes.card)
            .background(Color.White)
            .padding(start = 16.dp, end = 0.dp, top = 16.dp, bottom = 16.dp)
            .clickable() { onClick() },
        content = {
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = title,
                    style = AppTypography.title.copy(color = AppColors.textPrimary),
                    modifier = Modifier.weight(1f),
                )

                // The tag's right corners are squared so that it sits flush against the card edge
                // left open by the zero end padding.
                Text(
                    text = orderStatusText,
                    modifier = Modifier
                        .clip(
                            AppShapes.tag.copy(
                                topEnd = CornerSize(0.dp),
                                bottomEnd = CornerSize(0.dp)
                            )
                        )
                        .background(statusColor)
                        .padding(horizontal = 16.dp, vertical = 6.dp),
                    style = AppTypography.caption.copy(color = Color.White),
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 0.dp, end = 25.dp, top = 20.dp, bottom = 0.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Both cells get weight 1f, so the order type and the price each take half the row
                // width.
                IconText(Modifier.weight(1f), R.drawable.ic_order_type, orderTypeText, AppColors.accent)
                IconText(Modifier.weight(1f), R.drawable.ic_price, PriceFormatter.formatPrice(price))
            }
            if (payType == "pay_first_eat_later" && !tableNum.isNullOrBlank()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 0.dp, end = 25.dp, top = 12.dp, bottom = 0.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    IconText(Modifier.weight(1f), R.drawable.ic_table, tableNum)
                }
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 0.dp, end = 25.dp, top = 12.dp, bottom = 0.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // A missing order number shows as an empty line rather than removing the row.
                IconText(icon = R.drawable.ic_order_number, text = orderNo ?: "")
                // A null createTime becomes 0 ms, so the epoch instant is formatted and shown
                // instead of hiding the row.
                IconText(
                    icon = R.drawable.ic_time,
                    text = TimeUtils.millis2String(createTime ?: 0, "yyyy-MM-dd HH:mm")
                )
            }
        },
    )
}

@Composable
private fun PageContentView() {
    val model: HistoryInStoreOrderViewModel = viewModel()
    val orderFlow = model.pagedOrders()
    // pagedOrders() may return null. In that case no rows or footer are emitted, and every refresh
    // call below does nothing.
    val lazyPagingItems = orderFlow?.collectAsLazyPagingItems()

    // The key is the items instance's hashCode (0 when null), so event collection restarts
    // whenever a different LazyPagingItems instance is produced.
    LaunchedEffect(lazyPagingItems.hashCode()) {
        model.listEvents().collect { event ->
            if (event?.event == "refresh_order_list") {
                lazyPagingItems?.refresh()
            }
        }
    }

    val listState = rememberLazyListState()
    // Starts as true because a new list is shown at its first item with no offset.
    val isAtTop = remember { mutableStateOf(true) }
    LaunchedEffect(listState) {
        // Only the scroll offset is read inside snapshotFlow, so the index is checked only when
        // the offset changes. Offset 0 at index 3 maps to false, and offset 0 at index 0 maps to
        // true. distinctUntilChanged skips repeated values.
        snapshotFlow {
            listState.firstVisibleItemScrollOffset
        }.map { scrollOffset ->
            // 滚动偏移为 0 且第一个可见项为首项时才算在顶部
            scrollOffset == 0 && listState.firstVisibleItemIndex == 0
        }.distinctUntilChanged().collect {
            isAtTop.value = it
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        SearchBar(
            text = model.searchQuery().value,
            onTextChange = {
                model.onSearchChanged(it)
            },
            onClear = {
                model.onSearchCleared()
            }
        )

        // True only while a refresh load of the paging data is running. It is false when there are
        // no paging items.
        val isLoading = lazyPagingItems?.loadState?.refresh is androidx.paging.LoadState.Loading
        // The state is rebuilt from isLoading on each composition, so the spinner follows the
        // paging refresh rather than tracking its own flag.
        val swipeRefreshState = rememberSwipeRefreshState(isRefreshing = isLoading)
        // The pull gesture is disabled away from the top, so dragging down in the middle of the
        // list scrolls it instead of starting a refresh.
        SwipeRefresh(
            state = swipeRefreshState,
            onRefresh = { lazyPagingItems?.refresh() },
            modifier = Modifier.fillMaxSize(),
            swipeEnabled = isAtTop.value,
            indicator = { refreshState, trigger ->
                SwipeRefreshIndicator(state = refreshState, refreshTriggerDistance = trigger)
            }
        ) {
            // 列表渲染
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                content = {
                    lazyPagingItems?.let { order ->
                        items(order) { item ->
                            renderOrderItem(item!!, model)
                        }

                        // Added once after all order rows, so the footer is present even when the
                        // list is empty.
                        item {
                            renderLoadingFooter(order)
                        }
                    }
                })
        }
    }
}

/**
 * Maps one OrderItemModel into the strings and values that HistoryOrderListItemView expects, and
 * wires the tap to open the order's detail.
 */
@Composable
private fun LazyItemScope.renderOrderItem(
    order: OrderItemModel,
    model: HistoryInStoreOrderViewModel,
) {
    val context = LocalContext.current
    // A table order shows its table number, or an empty string when that is null. Any other order
    // shows its pick-up code, for example 42 becomes "#42".
    val title = if (order.is_table_order) order.table_num ?: "" else "#${order.pick_up_code}"
    val orderStatus = order.status
    val orderStatusText = stringResource(OrderTextMapper.statusTextResId(order))
    val orderTypeText = OrderTextMapper.typeText(order, context.resources)
    val price = order.total_price
    val tableNum = order.table_num
    val orderNo = order.order_id
    // The pay type comes from the shop's service method in the view model, not from the order, so
    // every row uses the same value.
    val payType = model.shopServiceMethod().value
    val createTime = order.create_at
    HistoryOrderListItemView(
        title = title,
        orderStatus = orderStatus,
        orderStatusText = orderStatusText,
        orderTypeText = orderTypeText,
        price = price,
        tableNum = tableNum,
        payType = payType,
        orderNo = orderNo,
        createTime = createTime,
        onClick = {
            OrderNavigator.openOrder(order.order_id)
        }
    )
}

/**
 * Passes an empty endContent, so nothing extra is drawn by this page after the list's final page.
 */
@Composable
private fun LazyItemScope.renderLoadingFooter(items: LazyPagingItems<OrderItemModel>) {
    PagingFooter(items, endContent = {})
}
