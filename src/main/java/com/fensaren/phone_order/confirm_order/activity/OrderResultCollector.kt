/*
 * Turns confirm-order events into UI actions. The event string chooses between a toast, returning
 * the unavailable dish ids to the caller, or opening the order detail. The activity's public
 * viewModel supplies the dish list, and the activity is finished in both result cases.
 */
package com.fensaren.phone_order.confirm_order.activity

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.phone_common.model.EventModel
import kotlinx.coroutines.flow.FlowCollector
import navigation.OrderNavigator

class OrderResultCollector constructor(val activity: ConfirmOrderActivity): FlowCollector<EventModel<OrderCreateResultModel>?> {

    override suspend fun emit(value: EventModel<OrderCreateResultModel>?) {
        // A null value or an unlisted event string does nothing.
        when(value?.event) {
            "order_calculate_failed" -> {
                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show()
            }
            "all_dishes_invalid" -> {
                // Hand the ids of the unavailable dishes back to the caller
                val intent = Intent()
                // Every dish from orderDishes() is reported, since this event means none can be
                // ordered.
                val soldOutDishIds = activity.viewModel.orderDishes().map {
                    it.id
                }.toTypedArray()
                intent.putExtra("sold_out_dishes", soldOutDishIds)
                // The result must be set before finish() so the caller receives it.
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }
            "order_create_success" -> {
                // A missing data or order_id becomes an empty string, which is still passed to
                // navigation and the result.
                val orderId = value?.data?.order_id ?: ""
                OrderNavigator.openOrderDetail(activity, orderId)
                activity.setResult(Activity.RESULT_OK, Intent().putExtra("order_id", orderId))
                activity.finish()
            }
        }
    }
}
