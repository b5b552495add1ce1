/*
 * Opens a routed report screen: it passes three string route arguments to a view model, then draws
 * the report in Compose inside the app theme.
 */
package com.fensaren.phone_report.top_category_statistics_report.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_report.top_category_statistics_report.view_model.TopCategoryStatisticsReportViewModel
import dagger.hilt.android.AndroidEntryPoint
import theme.AppTheme

/**
 * Each routed argument has a default, so a missing extra still gives initialize a non-null String.
 */
@AndroidEntryPoint
@Route(path = "/phone_report/top_category_statistics_report")
class TopCategoryStatisticsReportActivity(
    @Autowired(name = "shop_id")
    @JvmField
    var shopId: String = "",

    @Autowired(name = "filter_time_json")
    @JvmField
    var filterTimeJson: String = "",

    @Autowired(name = "selected_time_type")
    @JvmField
    var selectedTimeType: String = ""
): Hilt_TopCategoryStatisticsReportActivity() {

    override fun getPageName(): String = "category_report"

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate runs first so the Hilt base class is set up before the view model is
        // requested.
        super.onCreate(savedInstanceState)
        val viewModel by viewModels<TopCategoryStatisticsReportViewModel>()
        // viewModels keeps one instance across configuration changes, so initialize runs again on
        // that same instance whenever the activity is recreated.
        viewModel.initialize(shopId, filterTimeJson, selectedTimeType)
        setContent {
            AppTheme { TopCategoryStatisticsRoot() }
        }
    }

}
