/*
 * Reacts to order-cancellation events from a flow. A success event closes the given activity, a
 * failure event shows a short failure toast, and null or any other event is ignored.
 */
package com.fensaren.phone_table.table_detail.activity

import com.blankj.utilcode.util.ToastUtils
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_table.R
import kotlinx.coroutines.flow.FlowCollector

class EventObserver(private val activity: TableDetailActivity) :
    FlowCollector<EventModel<String>?> {
    override suspend fun emit(eventModel: EventModel<String>?) {
        when (eventModel?.event) {
            "cancel_order_success" -> {
                activity.finish()
            }
            "cancel_order_fail" -> {
                ToastUtils.showShort(R.string.common_fail)
            }
        }
    }
}
