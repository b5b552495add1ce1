/*
 * Copies the shop id, shop name, start time and end time from the intent extras into a
 * NewReportPrintActivity's public fields. The keys match the names in the activity's @Autowired
 * annotations. A field keeps its current value, the empty string or 0L, when its extra is missing.
 */
package com.fensaren.phone_report.report_print.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import router.ARouterAccess

class `NewReportPrintActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        serializationService =
            ARouterAccess.instance().getService(SerializationService::class.java)
        val substitute = `object` as NewReportPrintActivity
        // getString with a default can still return null when the key is stored with an explicit
        // null value, and a missing extras bundle also gives null. In both cases the elvis
        // operator keeps the field's current value.
        substitute.shopId = `object`.intent.extras?.getString("shop_id", substitute.shopId)
            ?: substitute.shopId
        substitute.shopName = `object`.intent.extras?.getString("shop_name", substitute.shopName)
            ?: substitute.shopName
        // getLongExtra reads the intent directly and returns the current field value when
        // start_time is absent or was stored as a non-long type such as an Int.
        substitute.startTime =
            `object`.intent.getLongExtra("start_time", substitute.startTime)
        substitute.endTime =
            `object`.intent.getLongExtra("end_time", substitute.endTime)
    }
}
