/*
 * Shows one past online order. The order id and the back_main flag arrive as fields. onCreate
 * draws the Compose screen, asks the view model to load the order, and collects the view model's
 * events. Both fields must hold their values by the time onCreate reads them. Left unset, they
 * stay empty and false.
 */
package com.fensaren.phone_order.history_online_order_detail.activity

import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity
import com.fensaren.phone_order.R
import com.fensaren.phone_order.history_online_order_detail.view_model.HistoryOnlineOrderDetailViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import screen.HistoryOnlineOrderDetail

@Route(path = "/phone_order/history_online_order_detail")
@AndroidEntryPoint
class HistoryOnlineOrderDetailActivity(
    @JvmField @Autowired(name = "order_id") var orderId: String = "",
    @JvmField @Autowired(name = "back_main") var backMain: Boolean = false
) : Hilt_HistoryOnlineOrderDetailActivity() {

    override fun getPageName(): String = "order_detail"

    private val viewModel: HistoryOnlineOrderDetailViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            HistoryOnlineOrderDetail(backMain = backMain)
        }
        // Runs on every onCreate, so a recreated activity requests the order again.
        viewModel.loadOrderDetail(orderId)
        // The collector lives in lifecycleScope, so it is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch {
            viewModel.eventFlow().collect { uiEvent ->
                uiEvent?.let {
                    when (uiEvent.event) {
                        "order_cancel_failed" -> {
                            Toast.makeText(
                                this@HistoryOnlineOrderDetailActivity,
                                getString(R.string.common_fail),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
        }
    }
}
