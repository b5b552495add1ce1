package com.fensaren.data.online_pay.model

import com.google.gson.annotations.SerializedName

/** A checkout prepared by the backend: the amount to take and the record it is taken for. */
data class PreCheckoutModel(
    val amount: Long? = null,
    @SerializedName("pre_checkout_record_id") val preCheckoutRecordId: String = "",
)
