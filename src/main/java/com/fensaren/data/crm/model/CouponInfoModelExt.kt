/*
 * Tells whether a coupon's shop scope admits a given shop.
 */
package com.fensaren.data.crm.model

fun CouponInfoModel.contain(shopId: String) : Boolean {
    // With null ids, exclude_shops admits every shop and shops admits none.
    return when (this.shop_scope?.scope_type) {
        "exclude_shops" -> this.shop_scope?.scope_ids?.contains(shopId)?.not()?:true
        "shops" -> this.shop_scope?.scope_ids?.contains(shopId)?:false
        else -> true
    }
}
