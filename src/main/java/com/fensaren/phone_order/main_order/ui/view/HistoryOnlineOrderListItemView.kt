/*
 * Draws one card of the online order history: the shown id with a coloured status tag, the
 * delivery type and price, and the order time. The caller passes the texts, the tag colour and the
 * selected id. The card compares orderId with selectedOrderId to outline itself. It turns the raw
 * delivery status string into a label through the DeliveryStatus filter choices.
 */
package com.fensaren.phone_order.main_order.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.blankj.utilcode.util.TimeUtils
import com.fensaren.data.order.model.FilterType
import com.fensaren.phone_order.R
import com.fensaren.phone_order.main_order.model.choices
import com.fensaren.phone_order.main_order.model.nameRes
import com.fensaren.phone_order.main_order.model.value
import modifiers.appClickable
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import widget.IconText

/** A row of the online order history; the selected order is outlined. */
@Composable
fun HistoryOrderListItemView(
    id: String,
    status: String,
    statusColor: Color,
    deliverType: String,
    price: String,
    selectedOrderId: String,
    orderId: String,
    orderDateTime: Long,
    onClick: () -> Unit,
) {
    // When selected, the card gets a 1dp accent outline. Otherwise the border is white on the
    // white card and is not seen. There is no end padding, so content can reach the right edge.
    Column(
        modifier = Modifier
            .clip(AppShapes.card)
            .background(Color.White)
            .border(if (orderId == selectedOrderId) 1.dp else 0.dp, if (orderId == selectedOrderId) AppColors.accent else Color.White, AppShapes.card)
            .padding(start = 16.dp, top = 16.dp, bottom = 16.dp)
            .appClickable { onClick() },
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // id is only displayed; selection uses orderId.
            Text(id, style = AppTypography.title.copy(color = AppColors.textPrimary), modifier = Modifier.weight(1f))
            // The tag's end corners are squared so it sits flush against the card's right edge,
            // which has no end padding.
            Text(
                stringResource(onlineStatusText(status)),
                modifier = Modifier
                    .clip(AppShapes.tag.copy(topEnd = CornerSize(0.dp), bottomEnd = CornerSize(0.dp)))
                    .background(statusColor)
                    .padding(horizontal = 16.dp, vertical = 6.dp),
                style = AppTypography.caption.copy(color = Color.White),
            )
        }
        // Two equal-width halves, type on the left and price on the right, inset 25dp from the
        // end.
        Row(Modifier.fillMaxWidth().padding(end = 25.dp), horizontalArrangement = Arrangement.SpaceBetween) {
            IconText(Modifier.weight(1f), R.drawable.ic_order_type, deliverType, AppColors.accent)
            IconText(Modifier.weight(1f), R.drawable.ic_price, price)
        }
        // orderDateTime is in milliseconds and is shown as date and 24-hour time without seconds.
        IconText(icon = R.drawable.ic_time, text = TimeUtils.millis2String(orderDateTime, "yyyy-MM-dd HH:mm"))
    }
}

/**
 * Finds the DeliveryStatus choice whose value equals status, e.g. "to_accept" gives
 * order_status_to_accept. DeliveryStatusAll has a null value and never matches. Any string not in
 * the list falls back to the out-of-delivery label.
 */
private fun onlineStatusText(status: String) =
    FilterType.DeliveryStatus.choices().firstOrNull { it.value == status }?.nameRes ?: R.string.order_status_out_of_delivery
