package com.fensaren.phone_checkout.checkout.model

import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel

/**
 * What the payment-success tips show of a payment and what preOfflineCheckout reports of a
 * terminal payment; the first fourteen are in the order the PAX SI result fills them.
 */
data class PaymentSuccessDialogTipsModel(
    val amount: Long = 0L,
    val payChannel: String = "",
    val externalPayChannel: String = "",
    val paySubChannel: String = "",
    var payTime: String = "",
    val transactionNumber: String = "",
    var closed: Boolean = false,
    val cardNo: String = "",
    val authCode: String = "",
    val checkoutRecordId: String = "",
    val deviceId: String = "",
    val deviceName: String = "",
    val externalPaymentId: String = "",
    val externalPaymentId2: String = "",
    val paymentForm: String = "",
    val payTimestamp: Long = 0L,
    val cardNumber: String = "",
    val cardHolderName: String = "",
    val applicationId: String = "",
    val applicationLabel: String = "",
    val transactionTime: Long = 0L,
    val terminalID: String = "",
    val operationType: String = "",
    val paxEcrPayingModel: PaxEcrPayingModel? = null,
    val currency: String = "",
    val edcType: String = "",
    val entryMethod: String = "",
    val tipText: String = "",
    val tipAmount: Long = 0L,
    val paymentNo: String = "",
    val externalPayStatus: String? = null,
)
