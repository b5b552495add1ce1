package com.fensaren.data.table.model

import com.fensaren.data.order.model.detail.Fare
import com.fensaren.data.order.model.detail.PhoneSubOrderDetailModel
import com.fensaren.data.order.model.detail.TableInfo

/** A table's open order: the sub-orders sent to the kitchen (his) and those still new. */
data class PhoneTableDetailModel(
    var id: String? = null,
    val fare: Fare? = null,
    val his_sub_orders: List<PhoneSubOrderDetailModel>? = null,
    val shop_id: String? = null,
    val new_sub_orders: List<PhoneSubOrderDetailModel>? = null,
    val type: String? = null,
    val is_open_price: Boolean? = null,
    val is_inclusive_tax: Boolean? = null,
    val status: String? = null,
    val table: TableInfo? = null,
    val online_pay: Boolean? = null,
    val pick_up_code: String? = null,
    val create_at: Long? = null,
    val remark: String? = null,
)
