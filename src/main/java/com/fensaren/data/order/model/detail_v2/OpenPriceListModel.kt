package com.fensaren.data.order.model.detail_v2

/** A dish sold at an open price; is_change_price when its price was set at the counter. */
data class OpenPriceListModel(
    val spu_name: String? = null,
    val sku_name: String? = null,
    val quantity: Int? = null,
    val price: Long? = null,
    val is_change_price: Boolean? = null,
    val extra_needing_list: List<DishesItemExtraGroupModel>? = null,
    val extra_option_list: List<DishesItemExtraGroupModel>? = null,
)

data class DishesItemExtraGroupModel(
    val values: List<OpenPriceExtraValueModel> = emptyList(),
)

data class OpenPriceExtraValueModel(
    val name: String? = null,
    val sale_price: Long? = null,
)
