package com.fensaren.data.shop.model

/** The delivery platforms the shop is connected to. */
data class DeliverySettingModel(
    val delivery_platforms: List<DeliveryPlatformModel>? = null,
)

data class DeliveryPlatformModel(
    val platform: String = "",
)
