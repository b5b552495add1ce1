package com.fensaren.phone_order.online_order.activity

import com.alibaba.android.arouter.facade.template.ISyringe

/** Fills OnlineOrderDetailActivity's @Autowired extras, as ARouter's processor would generate it. */
class `OnlineOrderDetailActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any?) {
        val activity = target as OnlineOrderDetailActivity
        activity.orderId = activity.intent.getStringExtra("order_id") ?: activity.orderId
        activity.orderStatus = activity.intent.getStringExtra("order_status") ?: activity.orderStatus
    }
}
