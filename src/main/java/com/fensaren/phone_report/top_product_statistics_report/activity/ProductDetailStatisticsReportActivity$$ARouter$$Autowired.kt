/*
 * Copies seven string extras from the activity's intent into its fields: the product name, shop
 * id, spu id, the period as JSON with its selected type, the order type and the delivery platform.
 */
package com.fensaren.phone_report.top_product_statistics_report.activity

import com.alibaba.android.arouter.facade.template.ISyringe

/** Fills the activity's @Autowired fields from the route's extras; a missing extra keeps the default. */
class `ProductDetailStatisticsReportActivity$$ARouter$$Autowired` : ISyringe {
    /**
     * The cast throws ClassCastException for any other object, and the intent must already be set
     * on the activity.
     */
    override fun inject(`object`: Any) {
        val substitute = `object` as ProductDetailStatisticsReportActivity
        val extras = substitute.intent.extras ?: return
        substitute.productName = extras.getString("product_name", substitute.productName)
        substitute.shopId = extras.getString("shop_id", substitute.shopId)
        substitute.spuId = extras.getString("spu_id", substitute.spuId)
        substitute.filterTimeJson = extras.getString("filter_time_json", substitute.filterTimeJson)
        substitute.selectedTimeType = extras.getString("selected_time_type", substitute.selectedTimeType)
        substitute.orderType = extras.getString("order_type", substitute.orderType)
        substitute.deliveryPlatform = extras.getString("delivery_platform", substitute.deliveryPlatform)
    }
}
