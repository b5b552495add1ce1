/*
 * Draws the table grid's cards, a count badge and a status legend. Two private helpers map a
 * status to its colour and its label; cards and the legend both use them, so they stay the same.
 * Only "to_confirm" and "to_pay" have their own colour and label, and any other status falls back
 * to BorderColor and the "available" text.
 */
package components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fensaren.phone_table.R
import com.fensaren.project_common.utils.PriceFormatter
import modifiers.appClickable
import theme.AppTextStyles
import theme.BorderColor
import theme.CardShape
import theme.DangerColor
import theme.PrimaryColor
import theme.TextWarning

/**
 * "empty" and any status not listed share BorderColor.
 */
private fun statusColor(status: String): Color = when (status) {
    "to_confirm" -> TextWarning
    "to_pay" -> PrimaryColor
    else -> BorderColor
}

/**
 * Composable because stringResource needs composition; any status not matched reads as available.
 */
@Composable
private fun statusText(status: String): String = stringResource(
    when (status) {
        "to_confirm" -> R.string.table_to_confirm
        "to_pay" -> R.string.table_unpaid
        else -> R.string.table_available
    }
)

/** A table of the grid: its number and status; a busy table also shows how long and how much is unpaid. */
@Composable
fun BusinessTableCardItem(
    status: String,
    useDuration: Long?,
    tableNum: String,
    unpaid_amount: Long?,
    onClick: () -> Unit,
) {
    // Busy means any status but "empty", so an unknown status gets a filled card with the fallback
    // colour and label.
    val busy = status != "empty"
    val color = statusColor(status)
    // Fixed at 96 dp; SpaceBetween pins the number row to the top and the busy row to the bottom.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(96.dp)
            .clip(CardShape)
            .background(if (busy) color else Color.White)
            .border(1.dp, color, CardShape)
            .appClickable(onClick)
            .padding(12.dp),
        verticalArrangement = Arrangement.SpaceBetween,
    ) {
        // Busy cards have white text on their colour; free cards use the status colour on white.
        val textColor = if (busy) Color.White else color
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(tableNum, style = AppTextStyles.title().copy(color = if (busy) Color.White else Color.Unspecified))
            Text(statusText(status), style = AppTextStyles.caption().copy(color = textColor))
        }
        if (busy) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // A null duration is formatted as 0.
                Text(stringResource(R.string.table_use_duration, useDuration ?: 0), style = AppTextStyles.caption().copy(color = textColor))
                // PriceFormatter treats null as 0, e.g. null shows "0.00" with two decimal places.
                Text(PriceFormatter.format(unpaid_amount), style = AppTextStyles.label().copy(color = textColor))
            }
        }
    }
}

/** Puts a red count over the top-end corner of [content]; nothing shows for zero. */
@Composable
fun TableCardBadge(badgeCount: Int, offsetX: Dp, offsetY: Dp, content: @Composable () -> Unit) {
    Box {
        content()
        // Zero and negative counts show no badge.
        if (badgeCount > 0) {
            // The minimum 20 dp size makes one digit a circle, and wider counts stretch it into a
            // pill.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(offsetX, offsetY)
                    .sizeIn(minWidth = 20.dp, minHeight = 20.dp)
                    .clip(CircleShape)
                    .background(DangerColor)
                    .padding(horizontal = 4.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(badgeCount.toString(), style = AppTextStyles.badge().copy(color = Color.White))
            }
        }
    }
}

/** The colour of each table status, above the grid. */
@Composable
fun TableHintView() {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        // Fixed legend order; the same helpers give each dot and label the cards' colour and text.
        listOf("empty", "to_confirm", "to_pay").forEach { status ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(10.dp).clip(CircleShape).background(statusColor(status)))
                Text(statusText(status), style = AppTextStyles.caption(), modifier = Modifier.padding(start = 4.dp))
            }
        }
    }
}
