/*
 * Data holders for the shop's module switches; each switch is a nullable Boolean, so readers must
 * tell null apart from false.
 */
package com.fensaren.data.shop.model

/** Which modules the shop has turned on. */
data class ShopOperateSettingModel(
    val feature_setting: FeatureSettingModel? = null,
    val shift_feature_status: String? = null,
)

data class FeatureSettingModel(
    val printer: Boolean? = null,
    val table: Boolean? = null,
    val menu: Boolean? = null,
    val inventory: Boolean? = null,
    val crm: Boolean? = null,
    val delivery_integration: Boolean? = null,
    val promotion_page: Boolean? = null,
)
