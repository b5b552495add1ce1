/*
 * Describes one split payment by amount, pay channel and two enum strings.
 */
package com.fensaren.data.checkout.model

data class CheckoutSplitPaymentInfoModel(
    val amount: Long? = 0,
    val pay_channel: String? = "",
    val `enum`: String? = "",
    val method_enum: String? = "",
)
