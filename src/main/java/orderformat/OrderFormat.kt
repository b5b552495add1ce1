package orderformat

import com.fensaren.data.order.model.detail.PhoneSubOrderDetailModel

/** How a sub-order is named in lists: its table's number for a table order, else its id. */
object OrderFormat {
    fun orderNo(order: PhoneSubOrderDetailModel): String =
        if (order.is_table_order == true) order.table_num.orEmpty() else "#${order.id.orEmpty()}"
}
