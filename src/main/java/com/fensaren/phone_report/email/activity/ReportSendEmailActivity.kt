/*
 * Hosts the email-report Compose screen for the route below. Its constructor-declared fields are
 * filled from the intent by the companion injector. onCreate hands those fields to the view model,
 * then listens to the view model's event stream. A "save_success" event notifies listeners and
 * closes the page, while "toast" briefly shows the event's text.
 */
package com.fensaren.phone_report.email.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.phone_report.email.view_model.ReportSendEmailViewModel
import notifier.ReportNotifier

/**
 * Every parameter has a default, so Kotlin also generates the no-argument constructor that Android
 * uses to instantiate the activity.
 */
@Route(path = "/phone_report/report_send_email")
class ReportSendEmailActivity(

    @JvmField
    @Autowired(name = "shop_ids")
    var shopIds: ArrayList<String>? = null,

    @JvmField
    @Autowired(name = "role_ids")
    var roleIds: ArrayList<String>? = null,

    @JvmField
    @Autowired(name = "staff_ids")
    var staffIds: ArrayList<String>? = null,

    @JvmField
    @Autowired(name = "shop_id")
    var shopId: String = "",

    @JvmField
    @Autowired(name = "supplier_id")
    var supplierId: String = "",

    @JvmField
    @Autowired(name = "start_time")
    var startTime: Long = 0,

    @JvmField
    @Autowired(name = "end_time")
    var endTime: Long = 0
) : Hilt_ReportSendEmailActivity() {

    override fun getPageName(): String = "report_email"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this activity, so initPage runs again on each recreation
        // with the same injected values.
        val viewModel: ReportSendEmailViewModel by viewModels()
        viewModel.initPage(this, shopIds, roleIds, staffIds, shopId, supplierId, startTime, endTime)

        setContent(
            content = { ReportSendEmailScreen() }
        )

        // Collection pauses while the lifecycle is below CREATED and is cancelled on destroy.
        lifecycleScope.launchWhenCreated {
            viewModel.events.collect {
                // Null events are ignored, and unknown event names fall through the when without
                // effect.
                it?.let {
                    when (it.event) {
                        "save_success" -> {
                            ReportNotifier.notifyEmailSaved()
                            // The page closes only after the notification, so listeners learn of
                            // the save before this screen goes away.
                            finish()
                        }
                        "toast" -> {
                            ToastUtils.showShort(it.data)
                        }
                    }
                }
            }
        }
    }
}
