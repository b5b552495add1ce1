/*
 * Keeps a checkout's temporary extra charges in a Compose state map keyed by string ids, so
 * screens can read and edit it directly. saveCharge either replaces the entry under a known id or
 * adds one under a random UUID key. It then posts a "charge_confirm" event on events, which
 * stateFlow exposes as a read-only StateFlow.
 */
package com.fensaren.phone_checkout.temporary_price.view_model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.fensaren.data.checkout.model.AdditionalCharge
import com.fensaren.phone_common.model.EventModel
import java.util.UUID
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@HiltViewModel
class TemporaryChargeViewModel @Inject constructor() : ViewModel() {
    val charges = mutableStateMapOf<String, AdditionalCharge>()
    var reason: String? by mutableStateOf(null)
    var loading by mutableStateOf(false)

    val events = MutableStateFlow<EventModel<Any>?>(null)

    /** The charges by their keys, the ones brought in and the ones added here. */
    fun selectedCharges() = charges

    fun stateFlow(): StateFlow<EventModel<Any>?> = events

    fun removeCharge(id: String) {
        if(charges.containsKey(id)){
            charges.remove(id)
        }
    }

    fun saveCharge(
        id: String?,
        reason: String,
        otherReason: String,
        amount: Long
    ) {
        // A null id or an id not yet in the map never becomes a key. For example, saveCharge(null,
        // "other", "Delivery", 500) stores AdditionalCharge("Delivery", 500) under a new UUID.
        if(id != null && charges.containsKey(id)){
            charges[id] = AdditionalCharge(
                if(reason == "other") otherReason else reason,
                amount
            )
        }else{
            charges[UUID.randomUUID().toString()] = AdditionalCharge(
                if(reason == "other") otherReason else reason,
                amount
            )
        }
        events.value = EventModel("charge_confirm")
    }
}
