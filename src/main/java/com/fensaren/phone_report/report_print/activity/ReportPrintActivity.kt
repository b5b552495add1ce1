/*
 * Routed activity that shows a report print screen from report sections passed in as strings.
 * onCreate gives the intent-filled shop, time and section fields to ReportPrintViewModel and then
 * sets the Compose content.
 */
package com.fensaren.phone_report.report_print.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_report.report_print.view_model.ReportPrintViewModel
import dagger.hilt.android.AndroidEntryPoint

@Route(
    path = "/phone_report/report_print",
)
/**
 * Hilt requires the class to extend the Hilt_ base class named below, so that name must change
 * along with the class name.
 */
@AndroidEntryPoint
class ReportPrintActivity(
    @Autowired(
        name = "shop_id",
    )
    @JvmField
    var shopId: String = "",

    @Autowired(
        name = "shop_name",
    )
    @JvmField
    var shopName: String = "",

    @Autowired(
        name = "start_time",
    )
    @JvmField
    var startTime: Long = 0L,

    @Autowired(
        name = "end_time",
    )
    @JvmField
    var endTime: Long = 0L,

    @Autowired(
        name = "summary",
    )
    @JvmField
    var summary: String = "",

    @Autowired(
        name = "specialCase",
    )
    @JvmField
    var specialCase: String = "",

    @Autowired(
        name = "orderReport",
    )
    @JvmField
    var orderReport: String = "",

    @Autowired(
        name = "paymentReport",
    )
    @JvmField
    var paymentReport: String = "",

    @Autowired(
        name = "categoryReport",
    )
    @JvmField
    var categoryReport: String = "",

    @Autowired(
        name = "productReport",
    )
    @JvmField
    var productReport: String = "",
) : Hilt_ReportPrintActivity() {
    /**
     * Any field whose extra was not supplied reaches the view model as its default, an empty
     * string or 0L.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val reportPrintViewModel by viewModels<ReportPrintViewModel>()
        // Every onCreate passes all ten values again, including after a configuration change, when
        // the activity-scoped view model is kept. The shop and time fields are renamed to
        // startMillis, endMillis and summaryReport at this call.
        reportPrintViewModel.setReports(
            shopId = shopId,
            shopName = shopName,
            startMillis = startTime,
            endMillis = endTime,
            summaryReport = summary,
            specialCase = specialCase,
            orderReport = orderReport,
            paymentReport = paymentReport,
            categoryReport = categoryReport,
            productReport = productReport
        )
        setContent {
            ReportPrintContent.Content()
        }
    }
}
