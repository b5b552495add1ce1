package com.fensaren.phone_report.store_order_report.activity

import com.alibaba.android.arouter.facade.template.ISyringe

/** Fills the activity's @Autowired fields from the route's extras; a missing extra keeps the default. */
class `ShopOrderReportActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(`object`: Any) {
        val substitute = `object` as ShopOrderReportActivity
        val extras = substitute.intent.extras ?: return
        substitute.shopId = extras.getString("shop_id", substitute.shopId)
        substitute.filterTimeJson = extras.getString("filter_time_json", substitute.filterTimeJson)
        substitute.selectedTimeType = extras.getString("selected_time_type", substitute.selectedTimeType)
    }
}
