/*
 * Copies the "order_id" and "back_main" extras from the launch intent into the activity's public
 * fields. A field keeps its current value when its extra is absent.
 */
package com.fensaren.phone_order.history_online_order_detail.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter finds this injector by the activity's class name plus "$$ARouter$$Autowired".
class `HistoryOnlineOrderDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws if the target is not a HistoryOnlineOrderDetailActivity.
        val substitute = target as HistoryOnlineOrderDetailActivity

        // Extras are null when the intent carries none, and getString may return null. Both cases
        // fall back to the existing orderId.
        substitute.orderId = substitute.intent.extras?.getString(
            "order_id",
            substitute.orderId
        ) ?: substitute.orderId
        substitute.backMain = substitute.intent
            .getBooleanExtra("back_main", substitute.backMain)
    }
}
