/*
 * Pairs a device id with a nullable, mutable cancel flag.
 */
package com.fensaren.data.checkout.model

data class GhlPayDeviceListItemModel(

    val device_id: String,
    var is_need_cancel: Boolean?
)
