package com.fensaren.data.crm.model

/** A coupon; shop_scope says which shops take it. */
data class CouponInfoModel(
    val shop_scope: CouponShopScopeModel? = null,
)

/** scope_type "shops" admits only scope_ids, "exclude_shops" all but them. */
data class CouponShopScopeModel(
    val scope_type: String? = null,
    val scope_ids: List<String>? = null,
)
