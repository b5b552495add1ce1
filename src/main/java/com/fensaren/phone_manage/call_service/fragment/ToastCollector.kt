/*
 * Shows a short toast for events named "toast", using their data as the text.
 */
package com.fensaren.phone_manage.call_service.fragment

import com.blankj.utilcode.util.ToastUtils
import com.fensaren.phone_common.model.EventModel

import kotlinx.coroutines.flow.FlowCollector

internal object ToastCollector : FlowCollector<EventModel<String>?> {
    override suspend fun emit(value: EventModel<String>?) {
        value?.let {
            // Null values and every other event name, such as list refreshes, are ignored.
            if (it.event == "toast") {
                ToastUtils.showShort(it.data)
            }
        }
    }
}
