/*
 * Shows a sub-order detail screen in Compose, reached through the ARouter path, and loads its data
 * through the view model. After setting the content, onCreate asks for the detail of subOrderId,
 * then collects the view model's event flow. Cancel or confirm success closes the screen with
 * RESULT_OK, and failure events show a toast.
 */
package com.fensaren.phone_order.sub_order_detail.activity

import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity
import com.fensaren.phone_order.sub_order_detail.view_model.SubOrderDetailViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import theme.AppTheme

@AndroidEntryPoint
@Route(path = "/phone_order/sub/detail")
class SubOrderDetailActivity : Hilt_SubOrderDetailActivity {
    override fun getPageName(): String {
        return "order_detail"
    }
    
    /**
     * The view model is scoped to this activity and created lazily, on first use in onCreate.
     */
    private val viewModel : SubOrderDetailViewModel by viewModels()

    @JvmOverloads
    constructor(subOrderId: String = "") : super() {
        this.subOrderId = subOrderId
    }

    @Autowired(name = "sub_order_id")
    @JvmField
    var subOrderId: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        setContent {
            AppTheme {
                Surface(color = MaterialTheme.colorScheme.background) {
                    SubOrderDetailPage()
                }
            }
        }
        
        // subOrderId is read here, so any value must be assigned before onCreate reaches this
        // line.
        viewModel.loadSubOrderDetail(subOrderId)
        // Close with RESULT_OK once the order is cancelled or confirmed; show a toast on failures
        lifecycleScope.launch {
            // Collection lasts until lifecycleScope is cancelled. A null model, or an event with
            // no branch here, is ignored.
            viewModel.eventFlow().collect { model ->
                when (model?.event) {
                    "order_cancel_success" -> {
                        setResult(RESULT_OK)
                        finish()
                    }
                    "order_cancel_failed" -> {
                        Toast.makeText(this@SubOrderDetailActivity, "", Toast.LENGTH_SHORT).show()
                    }
                    
                    "order_confirm_success" -> {
                        setResult(RESULT_OK)
                        finish()
                    }
                    "order_confirm_failed" -> {
                        Toast.makeText(this@SubOrderDetailActivity, "", Toast.LENGTH_SHORT).show()
                    }
                    "mark_as_abnormal_failed" -> {
                        Toast.makeText(this@SubOrderDetailActivity, "", Toast.LENGTH_SHORT).show()
                    }
                    "mark_as_normal_failed" -> {
                        Toast.makeText(this@SubOrderDetailActivity, "", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
