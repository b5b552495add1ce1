/*
 * Models a sub-order answer down to its dishes: each dish carries its fare, its chosen spec, and
 * its extra option and needing groups. Each extra group lists the values picked, with their
 * sale_price and quantity.
 */
package com.fensaren.data.order.model.detail

/** A sub-order (one round of dishes sent to the kitchen); status "UNCONFIRMED", "CONFIRMED", ... */
data class PhoneSubOrderDetailModel(
    val id: String? = null,
    val shop_id: String? = null,
    val parent_order_id: String? = null,
    val type: String? = null,
    val origin: String? = null,
    val status: String? = null,
    val table_num: String? = null,
    val dishes_item_info: DishesItemInfoModel? = null,
    val create_at: Long? = null,
    val order_by: String? = null,
    val is_table_order: Boolean? = null,
    val remark: String? = null,
)

/**
 * The sub-order's dishes, together with the total count that the answer gives.
 */
data class DishesItemInfoModel(
    val total: Int? = null,
    val items: List<DishItem>? = null,
)

/** An ordered dish; status "normal" or "returned", prices in cents. */
data class DishItem(
    val id: String = "",
    val status: String? = null,
    val spu_id: String? = null,
    val spu_name: String? = null,
    val sku_id: String? = null,
    val sku_name: String? = null,
    val quantity: Int = 0,
    val is_open_price: Boolean? = null,
    val is_inclusive_tax: Boolean? = null,
    val fare: DishItemFareModel? = null,
    val spec: DishSpecModel? = null,
    val extra_option_list: List<DishExtraModel>? = null,
    val extra_needing_list: List<DishExtraModel>? = null,
    val remark: String? = null,
)

/** item_price_tax is the tax rate used to take tax out of an inclusive item_sale_price. */
data class DishItemFareModel(
    val currency: String? = null,
    val origin_sale_price: Long? = null,
    val sale_price: Long? = null,
    val discount_total: Long? = null,
    val sub_total: Long? = null,
    val item_sale_price: Long? = null,
    val item_price_tax: Long? = null,
)

/**
 * The single spec chosen for the dish; it is null when the answer has none.
 */
data class DishSpecModel(
    val id: String? = null,
    val name: String? = null,
)

/**
 * An extra group on a dish, with its name and the values chosen in it.
 */
data class DishExtraModel(
    val id: String? = null,
    val name: String? = null,
    val values: List<DishExtraValueModel> = emptyList(),
)

/**
 * One chosen extra value, with its sale_price and how many of it were picked.
 */
data class DishExtraValueModel(
    val id: String? = null,
    val name: String? = null,
    val sale_price: Long? = null,
    val quantity: Int = 0,
)
