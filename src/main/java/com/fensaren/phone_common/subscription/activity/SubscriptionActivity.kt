/*
 * Hosts the subscription screen at the router path. On creation it sets the Compose content, asks
 * the view model to load data, then listens on the app event bus. A Google Pay success event
 * passes its Purchase to that same view model, and every other event is ignored.
 */
package com.fensaren.phone_common.subscription.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.android.billingclient.api.Purchase
import com.fensaren.phone_common.subscription.view_model.SubscriptionPageViewModel
import dagger.hilt.android.AndroidEntryPoint
import event.EventBus

@AndroidEntryPoint
@Route(path = "/phone_common/subscription")
class SubscriptionActivity(
    @Autowired(name = "url")
    @JvmField
    var url: String = ""
) : Hilt_SubscriptionActivity() {
    val viewModel: SubscriptionPageViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            SubscriptionPage()
        }
        viewModel.loadData()
        collectEvent()

    }

    fun collectEvent() {
        // launchWhenCreated suspends collection while the lifecycle is below CREATED, and the
        // lifecycle scope cancels it when the activity is destroyed.
        lifecycleScope.launchWhenCreated {
            EventBus.events().collect {
                when (it?.event) {
                    "subscription_event_google_pay_success" -> {
                        viewModel.onPurchaseSuccess(it.data as Purchase)
                    }
                }
            }
        }
    }
}
