/*
 * Maps an order's status and type strings to display text; matching is exact and case-sensitive,
 * with a fallback for anything unknown.
 */
package mapper

import android.content.res.Resources
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.phone_order.R

/** The texts of an order row: its status and its order type. */
object OrderTextMapper {
    /**
     * PAID and completed both show as paid; null or any other value, such as paid in lower case,
     * shows as unpaid.
     */
    fun statusTextResId(order: OrderItemModel): Int = when (order.status) {
        "PAID", "completed" -> R.string.order_status_paid
        "CANCELLED" -> R.string.order_status_cancelled
        "REFUNDED" -> R.string.order_status_refunded
        "UNCONFIRMED" -> R.string.order_status_to_confirm
        else -> R.string.order_status_unpaid
    }

    fun typeText(order: OrderItemModel, resources: Resources): String = resources.getString(
        when (order.type) {
            "take-away" -> R.string.order_type_take_away
            "delivery" -> R.string.order_type_delivery
            else -> R.string.order_type_dine_in
        }
    )
}
