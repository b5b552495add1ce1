package com.fensaren.phone_report.top_category_statistics_report.activity

import com.alibaba.android.arouter.facade.template.ISyringe

/** Fills the activity's @Autowired fields from the route's extras; a missing extra keeps the default. */
class `TopCategoryStatisticsReportActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(`object`: Any) {
        val substitute = `object` as TopCategoryStatisticsReportActivity
        val extras = substitute.intent.extras ?: return
        substitute.shopId = extras.getString("shop_id", substitute.shopId)
        substitute.filterTimeJson = extras.getString("filter_time_json", substitute.filterTimeJson)
        substitute.selectedTimeType = extras.getString("selected_time_type", substitute.selectedTimeType)
    }
}
