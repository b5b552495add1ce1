package status

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.phone_order.R

/** An order's status as the order pages name it; an unknown status shows as it is. */
@Composable
fun formatOrderStatus(status: String?): String = when (status) {
    "UNCONFIRMED" -> stringResource(R.string.order_status_to_confirm)
    "UNPAID" -> stringResource(R.string.order_status_unpaid)
    "PAID" -> stringResource(R.string.order_status_paid)
    "CANCELLED" -> stringResource(R.string.order_status_cancelled)
    "REFUNDED" -> stringResource(R.string.order_status_refunded)
    else -> status.orEmpty()
}
