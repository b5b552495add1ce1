/*
 * Holds a nullable device-item list and a nullable, mutable cancel flag.
 */
package com.fensaren.data.checkout.model

data class GhlPayDeviceListModel(
    val device_list: MutableList<GhlPayDeviceListItemModel>?,
    var is_need_cancel: Boolean?
)
