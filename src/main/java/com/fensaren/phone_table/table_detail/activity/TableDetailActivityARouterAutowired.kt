/*
 * Copies router intent extras into TableDetailActivity's fields. order_id keeps the field's
 * current value when extras are absent or lack the key, while new_order_id_list is read as a
 * serializable extra.
 */
package com.fensaren.phone_table.table_detail.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import java.util.ArrayList

class `TableDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        val substitute = target as TableDetailActivity
        substitute.orderId =
            if (substitute.intent.extras == null) substitute.orderId else substitute.intent.extras!!
                .getString("order_id", substitute.orderId)
        // There is no fallback here, so a missing extra sets the list to null.
        substitute.newOrderIdList =
            substitute.intent.getSerializableExtra("new_order_id_list") as ArrayList<String>?
    }
}
