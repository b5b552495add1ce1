/*
 * Opens the shop order report screen reached through the route above. In onCreate it passes the
 * shop id, filter time JSON and selected time type fields to the view model's init, then sets
 * ReportLayout as the Compose content.
 */
package com.fensaren.phone_report.store_order_report.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_report.store_order_report.view_model.ShopOrderReportViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
@Route(path = "/phone_report/shop_order_report")
class ShopOrderReportActivity(
    // Filled in by ARouter from the route's extras
    @JvmField
    @Autowired(name = "shop_id")
    var shopId: String = "",
    @JvmField
    @Autowired(name = "filter_time_json")
    var filterTimeJson: String = "",
    @JvmField
    @Autowired(name = "selected_time_type")
    var selectedTimeType: String = ""
) : Hilt_ShopOrderReportActivity() {

    override fun getPageName(): String = "instore_order_report"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lazy viewModels delegate creates the activity-scoped view model on first access,
        // which is the init call below.
        val viewModel: ShopOrderReportViewModel by viewModels()
        // Runs on every onCreate, including recreation after a configuration change, so init is
        // called again on a view model that survived.
        viewModel.init(shopId, filterTimeJson, selectedTimeType)
        setContent {
            ReportLayout()
        }
    }
}
