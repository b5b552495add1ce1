package suborder

import androidx.compose.runtime.Composable
import com.fensaren.data.order.model.detail.PhoneSubOrderDetailModel
import status.formatOrderStatus

/** A sub-order's heading: who placed it, with its status while it isn't simply confirmed. */
object SubOrderTitles {
    @Composable
    fun titleOf(subOrder: PhoneSubOrderDetailModel): String =
        listOfNotNull(subOrder.order_by?.takeIf { it.isNotEmpty() }, subOrder.status?.takeIf { it != "CONFIRMED" }?.let { formatOrderStatus(it) })
            .joinToString(" · ")
}
