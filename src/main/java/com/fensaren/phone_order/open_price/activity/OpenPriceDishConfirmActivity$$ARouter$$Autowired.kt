/*
 * Fills an OpenPriceDishConfirmActivity's orderId from the "order_id" intent extra whenever
 * ARouter runs inject on it.
 */
package com.fensaren.phone_order.open_price.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter resolves this injector by its class name
class `OpenPriceDishConfirmActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws ClassCastException if inject is handed any other target type.
        val substitute = target as OpenPriceDishConfirmActivity
        val extras = substitute.intent.extras
        // With no extras bundle, or no "order_id" key in it, orderId keeps its current value,
        // which defaults to an empty string.
        substitute.orderId = if (extras == null) substitute.orderId else extras.getString("order_id", substitute.orderId)
    }
}
