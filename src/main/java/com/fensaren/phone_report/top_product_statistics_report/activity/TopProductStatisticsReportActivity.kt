/*
 * Opens the top-product report from a route path. The shop, category, time, order and platform
 * extras bound to the fields go unchanged into the view model's applyFilters, while the category
 * name goes only to the Compose screen. Extras that are never supplied stay as empty strings.
 */
package com.fensaren.phone_report.top_product_statistics_report.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_report.top_product_statistics_report.view_model.TopProductStatisticsReportViewModel
import dagger.hilt.android.AndroidEntryPoint
import screen.TopProductStatisticsReportScreen

@AndroidEntryPoint
@Route(path = "/phone_report/top_product_statistics_report")
class TopProductStatisticsReportActivity(
    @JvmField
    @Autowired(name = "shop_id")
    var shopId: String = "",

    @JvmField
    @Autowired(name = "category_id")
    var categoryId: String = "",

    @JvmField
    @Autowired(name = "category_name")
    var categoryName: String = "",

    @JvmField
    @Autowired(name = "filter_time_json")
    var filterTimeJson: String = "",

    @JvmField
    @Autowired(name = "selected_time_type")
    var selectedTimeType: String = "",

    @JvmField
    @Autowired(name = "order_type")
    var orderType: String = "",

    @JvmField
    @Autowired(name = "delivery_platform")
    var deliveryPlatform: String = ""
) : Hilt_TopProductStatisticsReportActivity() {
    override fun getPageName() = "product_report"

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate comes first so that Hilt has injected the activity before the view model
        // is requested.
        super.onCreate(savedInstanceState)
        val vm by viewModels<TopProductStatisticsReportViewModel>()
        // applyFilters runs on every onCreate, including after a configuration change, against the
        // same retained view model.
        vm.applyFilters(
            shopId = shopId,
            categoryId = categoryId,
            filterTimeJson = filterTimeJson,
            selectedTimeType = selectedTimeType,
            orderType = orderType,
            deliveryPlatform = deliveryPlatform
        )
        setContent { TopProductStatisticsReportScreen(categoryName) }
    }
}
