package com.fensaren.data.shop.model

/** The kiosk's payment channels: a platform and method for bank cards and for scanned codes. */
data class KioskSettingModel(
    val payment_setting: KioskSettingPaymentSettingModel? = null,
    val order_type_list: List<String>? = null,
    val ad_page_images: List<String>? = null,
)

data class KioskSettingPaymentSettingModel(
    val bank_card_platform: String? = null,
    val bank_card_method: String? = null,
    val scan_code_platform: String? = null,
    val scan_code_method: String? = null,
)
