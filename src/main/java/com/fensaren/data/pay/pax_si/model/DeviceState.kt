/*
 * Device screen states by id, serialized through DeviceStateAdapter; ids 0 to 3 match ordinals.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.JsonAdapter

@JsonAdapter(DeviceStateAdapter::class)
enum class DeviceState(val id: Int) {
    IDLE(0),
    BUTTONS_TABLE(1),
    QR_CODE(2),
    IDLE_IMAGE(3);
}
