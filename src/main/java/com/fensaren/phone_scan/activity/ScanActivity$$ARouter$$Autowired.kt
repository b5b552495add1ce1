/*
 * Copies the launching intent's "scan_type" extra into ScanActivity.scanType and looks up
 * ARouter's SerializationService.
 */
package com.fensaren.phone_scan.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * 此类由 Arouter 自动生成，请不要修改
 */
class `ScanActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute: ScanActivity = target as ScanActivity
        // Bundle.getString returns the given default when the key is absent, so a missing extra
        // keeps the constructor's value, and no extras at all also leaves it unchanged.
        substitute.scanType =
            if (substitute.intent.extras == null) substitute.scanType else substitute.intent.extras!!.getString(
                "scan_type",
                substitute.scanType
            )!!
    }
}
