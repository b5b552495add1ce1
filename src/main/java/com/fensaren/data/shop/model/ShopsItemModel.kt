package com.fensaren.data.shop.model

/** A shop as the shop-info call answers it. */
data class ShopsItemModel(
    val shop_id: String = "",
    val name: String? = "",
    val store_code: String? = "",
)
