/*
 * Opens a product detail report from a route path. String extras bound to the fields are passed
 * unchanged to the view model's loadProductDetail, and then a Compose screen is set as the
 * content. Every field defaults to an empty string, so an extra that is never supplied reaches the
 * view model as "".
 */
package com.fensaren.phone_report.top_product_statistics_report.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_report.top_product_statistics_report.view_model.ProductDetailStatisticsReportViewModel
import dagger.hilt.android.AndroidEntryPoint
import screen.ProductDetailStatisticsReportScreen

@AndroidEntryPoint
@Route(path = "/phone_report/product_detail_statistics_report")
class ProductDetailStatisticsReportActivity(
    @JvmField
    @Autowired(name = "product_name")
    var productName: String = "",

    @JvmField
    @Autowired(name = "shop_id")
    var shopId: String = "",

    @JvmField
    @Autowired(name = "spu_id")
    var spuId: String = "",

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
) : Hilt_ProductDetailStatisticsReportActivity() {
    override fun getPageName() = "product_detail"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The delegate returns the activity-scoped instance, so after a configuration change
        // recreates the activity, this same view model receives the load call again.
        val vm by viewModels<ProductDetailStatisticsReportViewModel>()
        vm.loadProductDetail(
            productName = productName,
            shopId = shopId,
            spuId = spuId,
            filterTimeJson = filterTimeJson,
            selectedTimeType = selectedTimeType,
            orderType = orderType,
            deliveryPlatform = deliveryPlatform
        )
        setContent { ProductDetailStatisticsReportScreen() }
    }
}
