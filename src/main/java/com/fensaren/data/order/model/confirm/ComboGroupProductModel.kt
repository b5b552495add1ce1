package com.fensaren.data.order.model.confirm

/**
 * 组合商品产品
 */
data class ComboGroupProductModel(
    val id: String,
    val item_id: String = "",
    var quantity: Int = 0,
    val extra_needing_list: MutableList<ExtraParamsModel>,
    val extra_option_list: MutableList<ExtraParamsModel>,
    val topping_list: MutableList<ExtraParamsModel>? = null
) {
}
