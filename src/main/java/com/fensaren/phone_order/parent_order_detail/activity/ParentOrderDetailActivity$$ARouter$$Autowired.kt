package com.fensaren.phone_order.parent_order_detail.activity

import com.alibaba.android.arouter.facade.template.ISyringe

/** Fills ParentOrderDetailActivity's @Autowired extras, as ARouter's processor would generate it. */
class `ParentOrderDetailActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any?) {
        val activity = target as ParentOrderDetailActivity
        activity.orderId = activity.intent.getStringExtra("order_id") ?: activity.orderId
        activity.isSplitPayment = activity.intent.getBooleanExtra("is_split_payment", activity.isSplitPayment)
        activity.showOrderPaidToast = activity.intent.getBooleanExtra("show_order_paid_toast", activity.showOrderPaidToast)
    }
}
