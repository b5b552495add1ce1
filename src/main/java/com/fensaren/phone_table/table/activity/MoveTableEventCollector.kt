/*
 * Turns events from the table search view model into screen actions: a move_table_success event
 * sets a success result and closes the activity, and a toast event shows a short message. A null
 * event or any other event name is ignored.
 */
package com.fensaren.phone_table.table.activity

import android.app.Activity
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_table.R
import kotlinx.coroutines.flow.FlowCollector

class MoveTableEventCollector(private val activity: SearchTableActivity) :
    FlowCollector<EventModel<String>?> {
    override suspend fun emit(value: EventModel<String>?) {
        if (value == null) return
        when (value.event) {
            "move_table_success" -> {
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
            "toast" -> {
                // Null, empty or whitespace-only text falls back to the shared failure string.
                if (value.data.isNullOrBlank()) {
                    ToastUtils.showShort(R.string.common_fail)
                } else {
                    ToastUtils.showShort(value.data)
                }
            }
        }
    }

}
