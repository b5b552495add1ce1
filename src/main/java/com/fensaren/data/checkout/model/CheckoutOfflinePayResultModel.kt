/*
 * Holds one offline checkout payment result as a data class, so equality and copy cover every
 * field; only reward_points can be reassigned.
 */
package com.fensaren.data.checkout.model

/**
 * Callers must always pass amount, payment_status and failed_reason, even as null, since only
 * these lack defaults.
 */
data class CheckoutOfflinePayResultModel (
    val amount: Long?,
    val checkout_record_id: String? = "",
    val currency: String? = "",
    val external_channel: String? = "",
    val external_payment_id: String? = "",
    val is_order_closed: Boolean? = false,
    val is_sync: Boolean = false,
    val payment_channel: String? = "",
    val payment_sub_channel: String? = "",
    val payment_form: String? = "",
    val payment_id: String = "",
    val payment_record_id: String = "",
    val payment_no: String? = "",
    val payment_time: Long? = 0,
    val payment_status: String?,
    val error_dishes_items: List<ErrorDishesItemsModel>? = emptyList(),
    val failed_reason: String?,
    val terminal_invoice_number: String? = "",
    var reward_points: Long? = null,

    val current_points: Long? = null,
    val redeemed_points: Long? = null,
)
