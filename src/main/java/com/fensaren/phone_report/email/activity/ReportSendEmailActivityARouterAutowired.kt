/*
 * Copies extras from the activity's intent into its @JvmField properties, using the same keys as
 * the @Autowired names. List extras are read as serializable values and cast without a check.
 * String and long extras fall back to the field's current value when the key is missing. For
 * example, absent timestamps stay at 0.
 */
package com.fensaren.phone_report.email.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter finds this injector by the activity's class name plus "$$ARouter$$Autowired"
class `ReportSendEmailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any?) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        // Throws ClassCastException if the object passed in is not this activity.
        val substitute = `object` as ReportSendEmailActivity
        substitute.shopIds = substitute.intent.getSerializableExtra("shop_ids") as ArrayList<String>?
        substitute.roleIds =
            substitute.intent.getSerializableExtra("role_ids") as ArrayList<String>?
        substitute.staffIds =
            substitute.intent.getSerializableExtra("staff_ids") as ArrayList<String>?
        substitute.shopId =
            if (substitute.intent.extras == null) substitute.shopId else substitute.intent.extras!!.getString(
                "shop_id",
                substitute.shopId
            )
        // When extras exist but lack the key, getString returns the supplied default, so the field
        // keeps its value.
        substitute.supplierId =
            if (substitute.intent.extras == null) substitute.supplierId else substitute.intent.extras!!.getString(
                "supplier_id",
                substitute.supplierId
            )
        // getLongExtra returns the current value when "start_time" is absent, so a missing key
        // leaves startTime unchanged.
        substitute.startTime = substitute.intent.getLongExtra("start_time", substitute.startTime)
        substitute.endTime = substitute.intent.getLongExtra("end_time", substitute.endTime)
    }
}
