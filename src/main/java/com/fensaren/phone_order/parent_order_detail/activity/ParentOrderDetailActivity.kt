package com.fensaren.phone_order.parent_order_detail.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_order.parent_order_detail.ui.page.ParentOrderDetailPage
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import dagger.hilt.android.AndroidEntryPoint
import theme.AppTheme

/** An order with its sub-orders; opened from the order lists, the scan and the order just placed. */
@AndroidEntryPoint
@Route(path = "/phone_order/parent_order_detail")
class ParentOrderDetailActivity : Hilt_ParentOrderDetailActivity() {
    @Autowired(name = "order_id")
    @JvmField
    var orderId: String = ""

    /** Opened by a split payment, which goes back through the navigator. */
    @Autowired(name = "is_split_payment")
    @JvmField
    var isSplitPayment: Boolean = false

    /** Opened after the order was paid: shows the paid toast. */
    @Autowired(name = "show_order_paid_toast")
    @JvmField
    var showOrderPaidToast: Boolean = false

    private val viewModel: ParentOrderDetailViewModel by viewModels()

    override fun getPageName(): String = "order_detail"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { AppTheme { ParentOrderDetailPage(isSplitPayment, showOrderPaidToast) } }
        viewModel.loadOrderDetail(orderId)
    }
}
