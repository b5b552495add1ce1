/*
 * Routed activity that shows the new-format report print screen for one shop and time period. It
 * passes its four intent-filled fields to NewReportPrintViewModel in onCreate and then sets the
 * Compose content.
 */
package com.fensaren.phone_report.report_print.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_report.report_print.view_model.NewReportPrintViewModel
import dagger.hilt.android.AndroidEntryPoint

@Route(
    path = "/phone_report/new_report_print",
)
/**
 * Hilt requires the class to extend the Hilt_ base class named here, so renaming the activity
 * means renaming that superclass too.
 */
@AndroidEntryPoint
class NewReportPrintActivity(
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
) : Hilt_NewReportPrintActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val newReportPrintViewModel by viewModels<NewReportPrintViewModel>()
        // Called on every onCreate, including after a configuration change. The activity-scoped
        // view model outlives that change and is given the same values again.
        newReportPrintViewModel.initPage(
            shopId = shopId,
            shopName = shopName,
            startTime = startTime,
            endTime = endTime,
        )
        setContent {
            NewReportPrintContent.Content()
        }
    }
}
