package com.fensaren.data.pay.pax_si.model

/**
 * The payment running on an ECR terminal, kept as the order's paying_info while it runs so that an
 * interrupted payment can be found and retried.
 */
data class PaxEcrPayingModel(
    val orderId: String = "",
    val preCheckoutRecordId: String = "",
    val checkoutRecordId: String = "",
    val payTimestamp: Long = 0,
    val amount: Long = 0,
    val currency: String = "",
    val deviceSn: String = "",
    val deviceName: String = "",
    val ip: String = "",
    val port: Int = 0,
    val enum: String? = null,
    val method_enum: String? = null,
    val payment: String? = null,
    val paymentMethod: String? = null,
    val requestEcrReferenceNumber: String = "",
    var isRetryPay: Boolean = false,
)

fun PaxEcrPayingModel?.isNotEmpty(): Boolean = !this?.orderId.isNullOrEmpty()
