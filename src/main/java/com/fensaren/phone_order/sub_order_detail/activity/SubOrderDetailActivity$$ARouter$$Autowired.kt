package com.fensaren.phone_order.sub_order_detail.activity

import com.alibaba.android.arouter.facade.template.ISyringe

/** Fills SubOrderDetailActivity's @Autowired extras, as ARouter's processor would generate it. */
class `SubOrderDetailActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any?) {
        val activity = target as SubOrderDetailActivity
        activity.subOrderId = activity.intent.getStringExtra("sub_order_id") ?: activity.subOrderId
    }
}
