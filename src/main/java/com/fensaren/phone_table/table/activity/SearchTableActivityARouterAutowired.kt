package com.fensaren.phone_table.table.activity

import com.alibaba.android.arouter.facade.template.ISyringe

/** ARouter's injector of SearchTableActivity's extras; a missing extra keeps the field's value. */
class `SearchTableActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        val activity = target as SearchTableActivity
        val extras = activity.intent.extras ?: return
        activity.orderId = extras.getString("order_id", activity.orderId)
        activity.tableNumber = extras.getString("table_number", activity.tableNumber)
        activity.tableId = extras.getString("table_id", activity.tableId)
    }
}
