/*
 * Reacts to the charge screen's event stream: on a "charge_confirm" event it packs the view
 * model's selected charges into the result intent and closes the activity, so the caller receives
 * them.
 */
package com.fensaren.phone_checkout.temporary_price.activity

import android.app.Activity
import android.content.Intent
import com.fensaren.phone_checkout.temporary_price.model.AdditionalCharges
import com.fensaren.phone_common.model.EventModel
import kotlinx.coroutines.flow.FlowCollector

class ChargeConfirmHandler(
    private val activity: TemporaryChargeActivity
): FlowCollector<EventModel<Any>?> {
    /**
     * Null events and other event names are ignored.
     */
    override suspend fun emit(value: EventModel<Any>?) {
        value?.let {
            if (it.event == "charge_confirm") {
                val intent = Intent()
                intent.putExtra("temporary_charge", AdditionalCharges(
                    activity.viewModel.selectedCharges().values.toList()
                ))
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }
        }
    }
}
