package delivery

import com.fensaren.phone_order.R

/** The label of an online order's delivery method ("self_pick_up", "self_delivery", "platform_delivery"). */
fun String.toDeliveryMethodLabel(): Int = when (this) {
    "self_pick_up" -> R.string.order_delivery_self_pick_up
    "self_delivery" -> R.string.order_delivery_self_delivery
    else -> R.string.order_delivery_platform
}
