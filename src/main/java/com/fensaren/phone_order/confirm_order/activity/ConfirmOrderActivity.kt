/*
 * Confirms an order. The activity reads the cart dishes and table from the intent and passes them
 * to the view model. It then collects the view model's place-order events with
 * OrderResultCollector, which reads the same viewModel field back. The screen content is set
 * before the data is handled.
 */
package com.fensaren.phone_order.confirm_order.activity

import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.fensaren.phone_common.order.model.ShoppingCarDishes
import com.fensaren.phone_order.confirm_order.view_model.ConfirmOrderViewModel
import confirmorderui.ConfirmOrderScreens
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint
class ConfirmOrderActivity : Hilt_ConfirmOrderActivity() {
    val viewModel by viewModels<ConfirmOrderViewModel>()

    override fun getPageName(): String = "place_order"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(content = ConfirmOrderScreens.content)
        dataHandler()
    }

    fun dataHandler() {
        // Cart dishes, table id and table name come in through the intent extras
        @Suppress("DEPRECATION")
        val dishList =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                (intent.extras?.getSerializable(
                    "car_dishes",
                    ArrayList::class.java
                ))
            } else {
                (intent.extras?.getSerializable("car_dishes") as? ArrayList<*>)
            }?.map { it as ShoppingCarDishes }
        // The table id and name may be null; they are passed on as they are.
        val tableId = intent.extras?.getString("table_id")
        val tableName = intent.extras?.getString("table_name")
        // If the dishes extra is missing, nothing is loaded, but the event collector below is
        // still started.
        dishList?.also {
            viewModel.loadOrderDishesInfo(it, tableId, tableName)
        }
        // Collection is bound to lifecycleScope, so it stops when the activity is destroyed and
        // starts again on each onCreate.
        lifecycleScope.launch {
            viewModel.placeOrderEventResultFlow.collect(OrderResultCollector(this@ConfirmOrderActivity))
        }
    }
}
