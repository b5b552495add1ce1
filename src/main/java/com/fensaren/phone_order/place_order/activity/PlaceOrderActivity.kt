package com.fensaren.phone_order.place_order.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.phone_order.confirm_order.contract.ConfirmOrderContract
import com.fensaren.phone_order.place_order.ui.page.PlaceOrderPage
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager

/**
 * Orders for a table (extras table_id, table_name): the menu and the cart, handed to the confirm
 * page. It closes once the order is placed; dishes found sold out there leave the cart.
 */
@Route(path = "/phone_order/place_order")
class PlaceOrderActivity : GlobalNotificationActivity(), GeneratedComponentManager<Any> {
    private val componentManager by lazy { ActivityComponentManager(this) }
    val viewModel by viewModels<PlaceOrderViewModel>()
    private val contract = ConfirmOrderContract()
    private val confirm = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.data?.getStringExtra("order_id") != null) finish()
        else viewModel.clearCarts(contract.parseResult(result.resultCode, result.data))
    }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    override fun getPageName(): String = "place_order"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.loadTable(intent.getStringExtra("table_id"), intent.getStringExtra("table_name"), false)
        setContent { PlaceOrderPage(onBack = ::finish, onConfirm = ::confirmCart) }
    }

    private fun confirmCart() {
        val cart = bundleOf("car_dishes" to ArrayList(viewModel.cart.values), "table_id" to viewModel.tableId, "table_name" to viewModel.tableName)
        confirm.launch(contract.createIntent(this, cart))
    }
}
