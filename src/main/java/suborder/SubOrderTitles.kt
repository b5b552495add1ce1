package suborder

import com.fensaren.data.order.model.detail.PhoneSubOrderDetailModel

/** A sub-order's heading: who placed it, with its status while it waits for confirmation. */
object SubOrderTitles {
    fun titleOf(subOrder: PhoneSubOrderDetailModel): String =
        listOfNotNull(subOrder.order_by?.takeIf { it.isNotEmpty() }, subOrder.status?.takeIf { it != "CONFIRMED" }).joinToString(" · ")
}
