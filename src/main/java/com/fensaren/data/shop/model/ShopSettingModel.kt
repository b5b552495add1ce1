package com.fensaren.data.shop.model

/** The shop's setting; service_method is "eat_first_pay_later" or "pay_first_eat_later". */
data class ShopSettingModel(
    val provide_services: List<String>? = null,
    val setting: ShopSettingDetailModel? = null,
)

data class ShopSettingDetailModel(
    val service_method: String? = null,
)
