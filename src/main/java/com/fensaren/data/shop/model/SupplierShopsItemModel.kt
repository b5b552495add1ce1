package com.fensaren.data.shop.model

/** One shop of the signed-in supplier. */
data class SupplierShopsItemModel(
    val shop_id: String = "",
    val name: String = "",
    val provide_services: List<String>? = null,
    val setting: ShopSettingDetailModel? = null,
)
