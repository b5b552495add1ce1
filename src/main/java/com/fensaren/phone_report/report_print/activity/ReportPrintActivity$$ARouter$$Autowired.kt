/*
 * Copies ten values from the intent extras into a ReportPrintActivity's public fields: shop id and
 * name, start and end times, and six report sections passed as strings. Each key matches the name
 * in the activity's @Autowired annotation. Any missing or null extra leaves the field at its
 * current value.
 */
package com.fensaren.phone_report.report_print.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import router.ARouterAccess

class `ReportPrintActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        serializationService =
            ARouterAccess.instance().getService(SerializationService::class.java)
        val substitute = `object` as ReportPrintActivity
        substitute.shopId = `object`.intent.extras?.getString("shop_id", substitute.shopId)
            ?: substitute.shopId
        substitute.shopName = `object`.intent.extras?.getString("shop_name", substitute.shopName)
            ?: substitute.shopName
        // The times are read with getLongExtra, so a value sent as an Int or a String is not
        // converted. The field keeps its 0L default instead.
        substitute.startTime =
            `object`.intent.getLongExtra("start_time", substitute.startTime)
        substitute.endTime =
            `object`.intent.getLongExtra("end_time", substitute.endTime)
        // A missing extras bundle makes every string field below keep its current value, while the
        // two long fields are still read from the intent.
        substitute.summary = `object`.intent.extras?.getString("summary", substitute.summary)
            ?: substitute.summary
        // This key and the ones after it are camelCase, unlike shop_id and start_time. The
        // sender's extras and the activity's @Autowired names must use exactly the same spelling,
        // or the section stays empty.
        substitute.specialCase =
            `object`.intent.extras?.getString("specialCase", substitute.specialCase)
                ?: substitute.specialCase
        substitute.orderReport =
            `object`.intent.extras?.getString("orderReport", substitute.orderReport)
                ?: substitute.orderReport
        substitute.paymentReport =
            `object`.intent.extras?.getString("paymentReport", substitute.paymentReport)
                ?: substitute.paymentReport
        substitute.categoryReport =
            `object`.intent.extras?.getString("categoryReport", substitute.categoryReport)
                ?: substitute.categoryReport
        substitute.productReport =
            `object`.intent.extras?.getString("productReport", substitute.productReport)
                ?: substitute.productReport
    }
}
