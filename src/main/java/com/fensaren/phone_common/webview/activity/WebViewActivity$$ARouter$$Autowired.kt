/*
 * Copies launch-intent extras into a WebViewActivity. inject casts the target and reads the "url"
 * and "is_show_top_bar" extras into url and isShowTopBar, and each field keeps its current value
 * when its extra is absent.
 */
package com.fensaren.phone_common.webview.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `WebViewActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as WebViewActivity
        // The Elvis operator also covers an intent with no extras bundle, which leaves url
        // unchanged.
        substitute.url = substitute.intent.getExtras()?.getString("url", substitute.url)
            ?: substitute.url
        substitute.isShowTopBar = substitute.intent.getBooleanExtra("is_show_top_bar", substitute.isShowTopBar!!)
    }
}
