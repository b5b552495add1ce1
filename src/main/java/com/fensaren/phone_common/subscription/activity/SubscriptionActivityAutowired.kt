/*
 * Router injection helper for SubscriptionActivity. Given the activity, it copies the "url" intent
 * extra into the activity's url field, keeping the current value when extras or that key are
 * absent.
 */
package com.fensaren.phone_common.subscription.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `SubscriptionActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null
  override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute = target as SubscriptionActivity
    substitute.url = substitute.intent.extras?.getString("url", substitute.url) ?: substitute.url
  }
}
