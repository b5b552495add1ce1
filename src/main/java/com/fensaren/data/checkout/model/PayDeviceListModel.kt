/*
 * Formats a payment device's label for selection lists.
 */
package com.fensaren.data.checkout.model

import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_data.R

fun PayDeviceListItemModel.getSelectDeviceName(): String {
    // model wins over device_id; e.g. an empty name with model "A8" gives the fallback string plus
    // "(A8)".
    return if (model.isNullOrEmpty().not()) {
        "${name.orEmpty().ifEmpty { StringUtils.getString(R.string.kiosk_payment_device) }}(${model.orEmpty()})"
    } else {
        "${name.orEmpty().ifEmpty { StringUtils.getString(R.string.kiosk_payment_device) }}(${device_id})"
    }
}

/** The payment devices of a channel; is_need_cancel applies to all of them. */
data class PayDeviceListModel(
    val device_list: List<PayDeviceListItemModel>? = null,
    val is_need_cancel: Boolean? = null,
)
