/*
 * Renders the order list of a table's detail screen as a lazy column of cards, one per sub-order.
 * TableDetailOrderListView turns each PhoneSubOrderDetailModel into display values: number, table,
 * HH:mm time, type tag, and the new and unconfirmed flags. It passes them to OrderListItem, which
 * draws the header, the dish rows and, for unconfirmed orders, a total footer. Taps leave the card
 * in two ways. The card itself and canceled or food_back dishes open the sub-order detail through
 * OrderNavigator. Other unpaid dishes reach the dishOperate callback, but only for orders from
 * dishSubOrders.
 */
package com.fensaren.phone_table.table_detail.ui.view

import android.app.Activity

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.blankj.utilcode.util.TimeUtils
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.data.order.model.detail.PhoneSubOrderDetailModel
import com.fensaren.phone_table.R

import dish.DishItem
import modifiers.appClickable
import navigation.OrderNavigator
import orderformat.OrderFormat
import ordertype.OrderTypes
import theme.AppColors
import theme.AppShapes
import theme.AppTextStyles

/**
 * Draws one sub-order card from text that is already formatted, so it only decides layout and
 * where clicks go. A null dishes list gives a header with no dish rows and a footer count of 0.
 */
@Composable
fun OrderListItem(
    isNew: Boolean = false,
    subOrderId: String,
    orderNo: String = "",
    tableName: String = "",
    time: String = "",
    tag: String = "",
    isUnconfirmed: Boolean = false,
    dishes: List<DishItem>?,
    onDishClick: ((DishItem) -> Unit)? = null,
) {
    // Navigation needs an Activity, so this cast expects the composable to sit directly in an
    // Activity context; any other context throws ClassCastException here.
    val context = LocalContext.current as Activity
    // Tapping the card opens the sub-order detail for subOrderId with the same request code used
    // for canceled dishes below; an empty id is passed through as it is.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppShapes.cardShape())
            .background(Color.White)
            .appClickable {
                // go to detail
                OrderNavigator.toSubOrderDetail(subOrderId, context, 257)
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The left group holds the optional new badge, order number, table name and time,
            // spaced 8dp apart.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (isNew) {
                    // The badge reuses the tag shape but squares off the top-start and bottom-end
                    // corners.
                    Text(
                        text = stringResource(R.string.table_order_new),
                        modifier = Modifier
                            .padding(end = 4.dp)
                            .clip(
                                AppShapes.tagShape().copy(
                                    topStart = CornerSize(0.dp),
                                    bottomEnd = CornerSize(0.dp),
                                ),
                            )
                            .background(AppColors.newBadge())
                            .padding(horizontal = 6.dp, vertical = 3.dp),
                        style = AppTextStyles.badge()
                            .copy(
                                color = Color.White
                            )
                    )
                }
                Text(
                    text = orderNo,
                    style = AppTextStyles.title()
                        .copy(
                            color = AppColors.textPrimary()
                        )
                )
                // Blank table names, including the empty default when order_by is null, are
                // skipped so no dangling " : " separator appears.
                if (!(tableName.isBlank())) {
                    Text(
                        text = " : $tableName",
                        style = AppTextStyles.title()
                            .copy(
                                color = AppColors.textPrimary()
                            )
                    )
                }
                Text(
                    text = time,
                    style = AppTextStyles.caption()
                        .copy(
                            color = AppColors.textSecondary()
                        )
                )
            }
            // The weighted spacer pushes the status label to the far end of the header row.
            Spacer(Modifier.weight(1f))
            // The to-confirm label wins, so an unconfirmed order never shows its type tag.
            if (isUnconfirmed) {
                Text(
                    text = stringResource(R.string.table_detail_to_confirm),
                    modifier = Modifier.padding(start = 8.dp),
                    style = AppTextStyles.label()
                        .copy(
                            color = AppColors.toConfirm()
                        )
                )
            } else if (tag.isNotEmpty()) {
                // The list view turns a null type into "in-store", so this branch is skipped only
                // when the type is an explicit empty string.
                Text(
                    text = OrderTypes.label(tag),
                    modifier = Modifier
                        .border(1.dp, AppColors.tag(), AppShapes.tagShape())
                        .padding(horizontal = 8.dp, vertical = 3.dp),
                    style = AppTextStyles.tag()
                        .copy(
                            color = AppColors.tag()
                        )
                )
            }
        }
        // This full-width divider separates the header from the dish rows; the dividers between
        // dishes are inset by 12dp instead.
        Divider(
            color = AppColors.divider(),
        )
        // unconfirmed orders show only the first two dishes
        val truncatedDishes = if (isUnconfirmed && (dishes?.size ?: 0) > 2) {
            // Example: an unconfirmed order with 5 dishes shows only dishes 0 and 1, while the
            // footer still counts all 5; a confirmed order with 5 dishes shows all 5.
            dishes?.toList()?.subList(0, 2)
        } else {
            dishes
        }
        // mapIndexed is used only to emit composables and its result is thrown away; dividers go
        // between rows only, never above the first.
        truncatedDishes?.mapIndexed { index, dish ->
            if (index != 0) {
                Divider(
                    modifier = Modifier.padding(horizontal = 12.dp),
                    color = AppColors.divider(),
                )
            }
            // isLast is measured against the truncated list, so on a shortened unconfirmed card
            // the second dish is the one marked last. Taps go by status: canceled and food_back
            // open the sub-order detail, paid does nothing, and any other status goes to
            // onDishClick.
            DishItem(
                horizontalPadding = PaddingValues(horizontal = 12.dp),
                isLast = index == truncatedDishes.size - 1,
                dish = dish,
                onDishClick = {
                    if (dish.status == "canceled" || dish.status == "food_back") {
                        // go to order detail
                        OrderNavigator.toSubOrderDetail(subOrderId, context, 257)
                    } else if (dish.status != "paid") {
                        // For cards built from subOrders this callback is null, so such taps are
                        // dropped.
                        onDishClick?.invoke(dish)
                    }
                }
            )
        }
        // The footer appears only for unconfirmed orders, the same condition as the truncation
        // above, so a total is shown wherever the dish list may be cut short.
        if (isUnconfirmed) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The count is the full dishes size as a string, not the truncated size, and it is
                // 0 when dishes is null.
                Text(
                    text = stringResource(
                        R.string.table_detail_products_in_total,
                        (dishes?.size ?: 0).toString()
                    ),
                    style = AppTextStyles.label()
                        .copy(
                            color = AppColors.textPrimary()
                        )
                )
                // The icon is decorative; a null contentDescription makes accessibility services
                // skip it.
                Image(
                    painter = painterResource(R.drawable.ic_more_grey),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp)
                )
            }
        }
    }
}

/**
 * Shows both sub-order groups in one scrolling column, subOrders first and then dishSubOrders. The
 * two groups become cards the same way and differ only in whether dish taps reach dishOperate,
 * which receives the sub-order id (empty when null) and the tapped dish.
 */
@Composable
fun TableDetailOrderListView(
    paddingValues: PaddingValues,
    newOrderIdList: List<String>?,
    subOrders: List<PhoneSubOrderDetailModel>?,
    dishSubOrders: List<PhoneSubOrderDetailModel>?,
    dishOperate: ((String, DishItem) -> Unit)? = null  // 一个参数：id，另一个参数为dishItem
) {
    // Bottom padding adds the host's bottom inset to the 12dp margin, so the last card clears it;
    // an inset of 56dp, for example, gives 68dp.
    LazyColumn(
        modifier = Modifier,
        contentPadding = PaddingValues(
            start = 12.dp,
            top = 12.dp,
            end = 12.dp,
            bottom = 12.dp + paddingValues.calculateBottomPadding()
        ),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // A null list adds no items. isNew is true only when newOrderIdList contains the id, a
        // null create_at is formatted as epoch 0 rather than hidden, a null type becomes
        // "in-store", and only the exact status "UNCONFIRMED" counts as unconfirmed.
        subOrders?.let {
            // With key = null, Compose keys items by position, so inserting a sub-order shifts the
            // identity of every card after it.
            items(
                count = it.size,
                contentType = { null },
                key = null,
                itemContent = { i ->
                    val order = it[i]
                    val isNew = newOrderIdList?.contains(order.id) ?: false
                    val subOrderId = order.id ?: ""
                    val orderNo = OrderFormat.orderNo(order)
                    val tableName = order.order_by ?: ""
                    val time = TimeUtils.millis2String(order.create_at ?: 0L, "HH:mm")
                    val tag = order.type ?: "in-store"
                    val isUnconfirmed = order.status == "UNCONFIRMED"
                    OrderListItem(
                        isNew = isNew,
                        subOrderId = subOrderId,
                        orderNo = orderNo,
                        tableName = tableName,
                        time = time,
                        tag = tag,
                        isUnconfirmed = isUnconfirmed,
                        dishes = order.dishes_item_info?.items,
                        onDishClick = null
                    )
                }
            )
        }
        // The mapping is the same as above. The only difference is the dish callback, which
        // forwards this order's id with the tapped dish to dishOperate and does nothing when
        // dishOperate is null.
        dishSubOrders?.let {
            items(
                count = it.size,
                contentType = { null },
                key = null,
                itemContent = { i ->
                    val order = it[i]
                    val isNew = newOrderIdList?.contains(order.id) ?: false
                    val subOrderId = order.id ?: ""
                    val orderNo = OrderFormat.orderNo(order)
                    val tableName = order.order_by ?: ""
                    val time = TimeUtils.millis2String(order.create_at ?: 0L, "HH:mm")
                    val tag = order.type ?: "in-store"
                    val isUnconfirmed = order.status == "UNCONFIRMED"
                    OrderListItem(
                        isNew = isNew,
                        subOrderId = subOrderId,
                        orderNo = orderNo,
                        tableName = tableName,
                        time = time,
                        tag = tag,
                        isUnconfirmed = isUnconfirmed,
                        dishes = order.dishes_item_info?.items,
                        onDishClick = { dish ->
                            dishOperate?.invoke(order.id ?: "", dish)
                        }
                    )
                }
            )
        }
    }
}
