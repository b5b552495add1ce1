/*
 * Holds one payment device entry parsed by Gson, where annotated fields map snake_case JSON keys
 * and the rest match by name. It also keeps a Compose-observable selection flag outside the
 * constructor.
 */
package com.fensaren.data.checkout.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.google.gson.annotations.SerializedName

data class PayDeviceListItemModel(
    val device_id: String,
    var is_need_cancel: Boolean?,
    val name: String? = "",
    @SerializedName("is_connect")
    val isConnect: Boolean? = null,
    @SerializedName("is_enable")
    val isEnable: Boolean? = null,
    val description: String? = "",
    val model: String? = "",
    @SerializedName("device_name")
    var deviceName: String? = null,
    @SerializedName("transaction_amount")
    var transactionAmount: Long? = 0,
    @SerializedName("transaction_count")
    var transactionCount: String? = null,
    val platform: String? = null,
    val method: String? = null,
    @SerializedName("merchant_code")
    val merchantCode: String? = null,
    var requestPlatform: String = "",
    var requestMethod: String = ""
) {

    /**
     * Declared in the body, so equals, hashCode and copy ignore it, and a copied item starts
     * unchecked.
     */
    var isCheck: MutableState<Boolean> = mutableStateOf(false)

}
