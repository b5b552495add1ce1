/*
 * Shows a pull-to-refresh, paged list of new orders as tappable cards. NewOrderListView gets the
 * view model's paging flow, collects it as lazy paging items and passes each loaded order to
 * NewOrderListItemView, which picks a status colour, formats price and wait time, and opens the
 * order's detail on tap. A list reload can start in two ways: the swipe gesture calls
 * viewModel.refresh(), and a "refresh_order_list" view event calls refresh() on the paging items.
 * Swiping is allowed only while the list sits exactly at its top.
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
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.items
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.fensaren.phone_order.R
import com.fensaren.phone_order.main_order.view_model.NewOrderViewModel
import modifiers.appClickable
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import navigation.OrderNavigator
import widget.PagingFooter
import com.fensaren.project_common.utils.PriceFormatter
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import time.TimeUtils
import widget.IconText

/**
 * One order card. The raw status string picks the capsule colour ("PAID" or "CONFIRMED" get
 * statusDone, "UNCONFIRMED" gets statusPending, anything else gets statusDefault). It also decides
 * whether the wait-time row is shown. The capsule itself shows subtitle, not status.
 */
@Composable
fun NewOrderListItemView(
    orderId: String,
    title: String,
    status: String,
    subtitle: String,
    typeLabel: String,
    amount: Long,
    waitMinutes: Int,
) {
    // 状态颜色
    val statusCapsuleColor = when (status) {
        "PAID",
        "CONFIRMED" -> AppColors.statusDone

        "UNCONFIRMED" -> AppColors.statusPending
        else -> AppColors.statusDefault
    }

    // 状态胶囊形状
    val statusCapsuleShape = AppShapes.capsule

    // The click handler comes after clip and padding, so a tap anywhere inside the rounded card,
    // padding included, opens the detail for orderId.
    Column(
        modifier = Modifier
            .clip(AppShapes.card)
            .background(Color.White)
            .padding(start = 16.dp, end = 0.dp, top = 16.dp, bottom = 16.dp)
            .appClickable {
                OrderNavigator.openOrderDetail(orderId)
            }
    ) {
        // 第一行：店内自取 --- 订单状态
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Weight 1f with fill takes all leftover width, which pushes the capsule to the right
            // edge. The Column's end padding is 0 and the capsule's right corners are squared off,
            // so the capsule sits flush against the card's edge.
            Text(
                text = title,
                modifier = Modifier.weight(1f, true),
                style = AppTypography.title.copy(
                    color = AppColors.textPrimary
                )
            )

            // 状态胶囊
            Text(
                text = subtitle,
                modifier = Modifier
                    .clip(
                        statusCapsuleShape.copy(
                            topEnd = CornerSize(0.dp),
                            bottomEnd = CornerSize(0.dp)
                        )
                    )
                    .background(statusCapsuleColor)
                    .padding(horizontal = 16.dp, vertical = 6.dp),
                style = AppTypography.label.copy(
                    color = Color.White
                )
            )
        }

        // 第二行：订单类型 --- 订单总价
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 0.dp, top = 20.dp, end = 25.dp, bottom = 0.dp)
        ) {
            // Both IconTexts carry weight 1f, so the order-type label and the price split the row
            // into equal halves.
            IconText(
                icon = R.drawable.ic_order_type,
                text = typeLabel,
                textColor = AppColors.textSecondary,
                modifier = Modifier.weight(1f, true),

                )
            // amount is a Long passed straight to PriceFormatter.formatPrice, which decides its
            // display form.
            IconText(
                icon = R.drawable.ic_price,
                modifier = Modifier.weight(1f,true),
                text = PriceFormatter.formatPrice(amount),
            )
        }

        // 等待时间（可选）- 仅在 UNCONFIRMED 状态显示，超过 60 分钟高亮
        if (status == "UNCONFIRMED") {
            // The colour switch is strict: 61 minutes gives the warning colour, and 60 passes
            // null, so no colour override is applied.
            IconText(
                icon = R.drawable.ic_time,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 0.dp, top = 12.dp, end = 25.dp, bottom = 0.dp),
                text = TimeUtils.formatWaitTime(waitMinutes),
                textColor = if (waitMinutes > 60) AppColors.warning else null
            )
        }
    }
}


@Composable
fun NewOrderListView() {
    val viewModel: NewOrderViewModel = viewModel()
    val orderPagerFlow = viewModel.orderPagerFlow
    // orderPagerFlow may be null. In that case orderList stays null and the LazyColumn shows no
    // rows and no footer.
    val orderList = orderPagerFlow?.collectAsLazyPagingItems()

    // 处理ViewModel事件
    LaunchedEffect(orderList?.hashCode() ?: 0) {
        // The effect is keyed on orderList's hash (0 when null). Collection restarts when a new
        // paging-items instance appears, so a refresh event reloads the list that is on screen
        // now.
        viewModel.viewEvents.collect { event ->
            when (event?.event) {
                "refresh_order_list" -> {
                    orderList?.refresh()
                }

                else -> { /* ignore */
                }
            }
        }
    }

    val listState = rememberLazyListState()
    // 列表滚动到顶部时才允许下拉刷新
    var isListTop by remember { mutableStateOf(true) }
    // snapshotFlow re-reads the scroll offset on every change. distinctUntilChanged then keeps
    // isListTop from being written on every scrolled pixel, so it updates only when the at-top
    // answer flips.
    LaunchedEffect(listState) {
        snapshotFlow { listState.firstVisibleItemScrollOffset }
            .map { offset -> offset == 0 && listState.firstVisibleItemIndex == 0 }
            .distinctUntilChanged()
            .collect { atTop -> isListTop = atTop }
    }

    val modifier = Modifier.fillMaxSize()

    // The spinner follows only the refresh LoadState, so loading more pages at the bottom does not
    // show it. A swipe goes through the view model rather than calling orderList.refresh()
    // directly.
    SwipeRefresh(
        // 订阅 LoadState
        state = rememberSwipeRefreshState(orderList?.loadState?.refresh is LoadState.Loading), // 这里需要校验是不是 refresh 状态
        onRefresh = { viewModel.refresh() },
        modifier = modifier,
        swipeEnabled = isListTop,
        indicator = { state, trigger ->
            SwipeRefreshIndicator(state = state, refreshTriggerDistance = trigger)
        },
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            state = listState,
        ) {
            if (orderList != null) {
                // Items that are still null (not yet loaded) render nothing, so they take no space
                // in the list.
                items(orderList) { order ->
                    order?.let {
                        // The type label combines quantity and number. For example, cartQuantity 3
                        // with orderNumberLabel "A12" gives "3 件 · A12". The wait time in minutes
                        // comes from TimeUtils.minutesUntil(slotEndAt).
                        NewOrderListItemView(
                            orderId = it.id,
                            title = it.takeType,
                            status = it.status,
                            subtitle = it.takeTypeDetailLabel,
                            typeLabel = "${it.cartQuantity} 件 · ${it.orderNumberLabel}",
                            amount = it.orderTotal,
                            waitMinutes = TimeUtils.minutesUntil(it.slotEndAt)
                        )
                    }
                }
                // 在列表底部添加加载更多指示器
                item {
                    // Adds one extra item after every order; PagingFooter receives orderList and
                    // an empty trailing lambda.
                    PagingFooter(orderList) {
                    }
                }
            }
        }
    }
}
