package com.fensaren.phone_common.subscription.model

/**
 * One expiration_reminder item of the shipped settings. state: 1 will expire (banner), 2 remind
 * (dialog), 3 expired; left_expiration_days is how close to expiry it applies.
 */
data class ExpiredConfigModel(
    val state: Int = 0,
    val left_expiration_days: Int? = null,
    val text: String? = null,
    val img: String? = null,
    val renew_link: String? = null,
)
