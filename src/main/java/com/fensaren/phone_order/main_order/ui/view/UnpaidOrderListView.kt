/*
 * Renders the unpaid-order screen in Jetpack Compose. UnpaidOrderListView collects a paged order
 * flow from UnpaidOrderViewModel and shows each order as a card in a pull-to-refresh LazyColumn.
 * Tapping a card opens either a table order or an order detail. ExperienceModeListView builds
 * three sample orders locally and passes them through the same card composable, with no paging or
 * navigation. Refreshes come from two paths: the swipe gesture calls viewModel.refresh(), and a
 * "refresh_order_list" event from the view model calls refresh() on the paging items.
 */
package com.fensaren.phone_order.main_order.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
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
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.items
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.phone_order.R
import com.fensaren.phone_order.main_order.view_model.UnpaidOrderViewModel
import modifiers.appClickable
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import widget.PagingFooter
import navigation.OrderNavigator
import mapper.OrderTextMapper
import theme.cardShape
import theme.tintColorGreen
import theme.tintColorRed
import theme.titleTextColor
import theme.titleTextStyle
import time.TimeUtils
import util.AppUtils
import widget.IconText

@Composable
fun ExperienceModeListView() {
    // The list is not remembered, so it is rebuilt on every recomposition. The three samples
    // differ only in pick-up code: it runs 0..2, so the codes are A001, A002 and A003.
    val list = mutableListOf<OrderItemModel>().apply {
        repeat(3) {
            add(
                OrderItemModel(
                    System.currentTimeMillis(),
                    AppUtils.currentId(),
                    10,
                    null,
                    false,
                    "",
                    "in-store",
                    null,
                    "offline",
                    0L,
                    "A00${it + 1}",
                    "",
                    "UNPAID",
                    null,
                    null,
                    0L,
                    4700000L
                )
            )
        }
    }

    // Cards go straight into the caller's layout, with no lazy list. The click handler is empty.
    // Type is fixed to "pay_first_eat_later", so the table row would show only if table_num were
    // non-blank.
    list.forEach { item ->
        Column(modifier = Modifier.padding(12.dp)) {
            UnpaidOrderListItemView(
                pickUpCode = "#${item.pick_up_code}",
                formattedTitle = OrderTextMapper.typeText(item, LocalContext.current.resources),
                amount = item.unpaid_amount ?: 0L,
                duration = item.duration,
                tableNum = item.table_num,
                type = "pay_first_eat_later"
            ) {

            }
        }
    }
}

@Composable
fun UnpaidOrderListView() {
    val viewModel: UnpaidOrderViewModel = viewModel()
    // unpaidOrders is nullable. When it is null, every later use short-circuits and the swipe
    // container stays empty.
    val unpaidOrderListPaged = viewModel.unpaidOrders?.collectAsLazyPagingItems()
    val refreshLoadState = unpaidOrderListPaged?.loadState?.refresh

    // 监听刷新事件
    LaunchedEffect(unpaidOrderListPaged.hashCode()) {
        // The effect is keyed on the paging items' hash code, so a changed value restarts this
        // collector against the current paging instance.
        viewModel.eventFlow.collect { eventModel ->
            if (eventModel?.event == "refresh_order_list") {
                unpaidOrderListPaged?.refresh()
            }
        }
    }

    val listState = rememberLazyListState()
    // It starts as true, so swiping works before the scroll flow emits its first value.
    val isRefreshEnable = remember { mutableStateOf(true) }

    // Pull-to-refresh is only enabled while the list is scrolled to the very top
    LaunchedEffect(listState) {
        // Swiping is allowed only when both the index and the offset are zero. With item 0 showing
        // at offset 30, the flow maps to false; back at offset 0, it maps to true.
        // distinctUntilChanged stops the same value being written on every scroll frame.
        snapshotFlow { listState.firstVisibleItemScrollOffset }
            .map { offset ->
                offset == 0 && listState.firstVisibleItemIndex == 0
            }
            .distinctUntilChanged()
            .collect {
                isRefreshEnable.value = it
            }
    }
    // The indicator follows Paging's refresh state rather than a local flag. It therefore spins
    // for the initial load, for swipes and for event-triggered refreshes alike.
    SwipeRefresh(
        state = rememberSwipeRefreshState(refreshLoadState is LoadState.Loading),
        onRefresh = { viewModel.refresh() },
        modifier = Modifier.fillMaxSize(),
        swipeEnabled = isRefreshEnable.value,
        indicator = { state, refreshTrigger ->
            SwipeRefreshIndicator(state = state, refreshTriggerDistance = refreshTrigger)
        }
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            unpaidOrderListPaged?.let { pagingItems ->
                items(pagingItems) { item ->
                    val order = item!!
                    // Table orders show their table number in the title slot, or an empty string
                    // when it is missing. Other orders show "#" plus the pick-up code, e.g.
                    // "#A001".
                    val pickUpCode = if (order.is_table_order) order.table_num ?: "" else "#${order.pick_up_code}"
                    val formattedTitle = OrderTextMapper.typeText(order, LocalContext.current.resources)

                    // payMode is read during composition, so a change to it recomposes the visible
                    // cards.
                    UnpaidOrderListItemView(
                        pickUpCode = pickUpCode,
                        formattedTitle = formattedTitle,
                        amount = order.unpaid_amount ?: 0L,
                        duration = order.duration,
                        tableNum = order.table_num,
                        type = viewModel.payMode.value
                    ) {
                        // The branch depends only on is_table_order. Both destinations receive the
                        // same order_id.
                        if (order.is_table_order) {
                            OrderNavigator.openTableOrder(order.order_id)
                        } else {
                            OrderNavigator.openOrderDetail(order.order_id)
                        }
                    }
                }
                // The footer is added after the last order, as one extra lazy item, and has no end
                // content.
                item {
                    PagingFooter(
                        items = pagingItems,
                        endContent = { }
                    )
                }
            }
        }
    }
}

@Composable
private fun UnpaidOrderListItemView(
    pickUpCode: String,
    formattedTitle: String,
    amount: Long,
    duration: Int,
    tableNum: String? = null,
    type: String? = null,
    onClick: () -> Unit
) {
    // The card sets no end padding. Each row adds 25dp at the end instead.
    Column(
        modifier = Modifier
            .clip(cardShape)
            .background(Color.White)
            .padding(start = 16.dp, top = 16.dp, bottom = 16.dp)
            .appClickable { onClick() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = pickUpCode,
            style = titleTextStyle.copy(color = titleTextColor)
        )
        // Both IconTexts have weight 1f, so each takes half the row width.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 20.dp, end = 25.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            IconText(
                modifier = Modifier.weight(1f),
                icon = R.drawable.ic_order_type,
                text = formattedTitle,
                textColor = tintColorGreen
            )
            IconText(
                modifier = Modifier.weight(1f),
                icon = R.drawable.ic_price,
                text = AppUtils.formatPrice(amount)
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp, end = 25.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Only durations strictly above 120 turn red: 121 is red, 120 keeps the default color.
            IconText(
                modifier = Modifier.weight(1f),
                icon = R.drawable.ic_time,
                text = TimeUtils.format(duration),
                textColor = if (duration > 120) tintColorRed else null
            )
            // The table item needs both the pay-first mode and a non-blank table number. Without
            // it, the time item is the only weighted child and fills the row.
            if (type == "pay_first_eat_later" && tableNum.isNullOrBlank().not()) {
                IconText(
                    modifier = Modifier.weight(1f),
                    icon = R.drawable.ic_table,
                    text = tableNum
                )
            }
        }
    }
}
