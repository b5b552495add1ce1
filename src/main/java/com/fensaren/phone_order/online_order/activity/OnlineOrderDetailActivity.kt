/*
 * Opens one order's detail page when reached through its route path. The order id and status
 * carried by the navigation request are handed to the view model to load the order, and then the
 * Compose content is set.
 */
package com.fensaren.phone_order.online_order.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity
import com.fensaren.phone_order.online_order.view_model.OnlineOrderDetailViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
@Route(path = "/phone_order/online_order_detail")
class OnlineOrderDetailActivity(
    @Autowired(name = "order_id") @JvmField var orderId: String = "",  // 跳转通过传参确定订单详情
    @Autowired(name = "order_status") @JvmField var orderStatus: String = ""
) : Hilt_OnlineOrderDetailActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is delegated lazily, so the loadOrder call below first creates it. That
        // load runs on every onCreate, including recreation.
        val viewModel by viewModels<OnlineOrderDetailViewModel>()
        viewModel.loadOrder(orderId, orderStatus)
        setContent { App() }
    }
}
