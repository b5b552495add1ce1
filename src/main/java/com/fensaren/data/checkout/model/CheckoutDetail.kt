/*
 * Carries one order's checkout data: identifiers, order type, creation time, cashier checkout
 * records, food-back record, fare and remark.
 */
package com.fensaren.data.checkout.model

import com.fensaren.data.order.model.detail_v2.OrderDetailFareModel

/**
 * String fields stay nullable but default to empty strings; only delivery_platform and fare are
 * non-null.
 */
data class CheckoutDetail(
    var order_id: String? = "",
    var shop_id: String? = "",
    var table_num: String? = "",
    var pick_up_code: String? = "",
    var order_type: String? = "",
    var create_at: Long? = 0,
    var cashier_checkout_record_list: List<CheckoutRecordList>? = null,
    var food_back_record: FoodBackRecordModel? = null,
    var delivery_platform: String = "",
    var fare: OrderDetailFareModel = OrderDetailFareModel(),
    var creator: String? = "",
    var origin: String? = "",
    var remark: String? = ""
)
