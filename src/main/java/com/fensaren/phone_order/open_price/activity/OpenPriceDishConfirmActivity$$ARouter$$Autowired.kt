package com.fensaren.phone_order.open_price.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter resolves this injector by its class name
class `OpenPriceDishConfirmActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // Throws ClassCastException for any other target type.
        val target = `object` as OpenPriceDishConfirmActivity
        val extras = target.intent.extras
        // Without extras, or without an order_id extra, orderId keeps the value it already holds.
        target.orderId = if (extras == null) target.orderId else extras.getString("order_id", target.orderId)
    }
}
