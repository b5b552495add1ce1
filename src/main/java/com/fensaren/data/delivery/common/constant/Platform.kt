package com.fensaren.data.delivery.common.constant

/** The delivery platforms the shop can take orders from. */
enum class Platform {
    gofood,
}
