/*
 * A screen reached through the ARouter path: it takes an order id, has its Hilt view model start
 * loading that order's data, then shows OpenPriceDishConfirmPage.
 */
package com.fensaren.phone_order.open_price.activity

import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.activity.viewModels

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_order.open_price.ui.page.OpenPriceDishConfirmPage
import com.fensaren.phone_order.open_price.view_model.OpenPriceDishConfirmViewModel

import dagger.hilt.android.AndroidEntryPoint

@Route(path = "/phone_order/open_price_dish_confirm")
@AndroidEntryPoint
class OpenPriceDishConfirmActivity(
    @JvmField
    @Autowired(name = "order_id")
    var orderId: String? = ""
) : Hilt_OpenPriceDishConfirmActivity() {

    private val viewModel by viewModels<OpenPriceDishConfirmViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate runs first because the Hilt base class sets up injection there, and the
        // viewModels factory depends on it.
        super.onCreate(savedInstanceState)
        // A null orderId skips loading, so loadState stays NoLoading; an empty string still calls
        // initPage.
        orderId?.let {
            viewModel.initPage(orderId = it)
        }
        setContent {
            OpenPriceDishConfirmPage()
        }
    }

}
