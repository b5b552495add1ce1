package ordertype

import com.blankj.utilcode.util.StringUtils
import com.fensaren.phone_table.R

/** The label of an order type ("in-store", "take-away", "delivery"); an unknown type shows as sent. */
object OrderTypes {
    fun label(type: String): String = when (type) {
        "in-store" -> StringUtils.getString(R.string.table_order_type_in_store)
        "take-away" -> StringUtils.getString(R.string.table_order_type_take_away)
        "delivery" -> StringUtils.getString(R.string.table_order_type_delivery)
        else -> type
    }
}
