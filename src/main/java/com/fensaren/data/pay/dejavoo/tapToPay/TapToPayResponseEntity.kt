/*
 * Holds one tap-to-pay payment result that Gson builds from JSON, mapping each field from its key
 * through SerializedName. Amounts, dates and codes stay as raw strings, and fee, tax, tip and
 * transactionResult are nested objects. isSucceed reads status alone to judge the outcome.
 */
package com.fensaren.data.pay.dejavoo.tapToPay

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. A key absent
 * from the JSON keeps its empty-string, zero or empty-object default.
 */
data class TapToPayResponseEntity(
    @SerializedName("actual_amount")
    val actualAmount: String = "",
    @SerializedName("amount_paid")
    val amountPaid: String = "",
    @SerializedName("approval_code")
    val approvalCode: String = "",
    @SerializedName("card_type")
    val cardType: String = "",
    @SerializedName("customer")
    val customer: String = "",
    @SerializedName("date")
    val date: String = "",
    @SerializedName("fee")
    val fee: Fee = Fee(),
    @SerializedName("invoice_no")
    val invoiceNo: String = "",
    @SerializedName("last_4_digits")
    val last4Digits: String = "",
    @SerializedName("mask_pan")
    val maskPan: String = "",
    @SerializedName("merchant")
    val merchant: String = "",
    @SerializedName("rrn")
    val rrn: String = "",
    @SerializedName("sdk_version")
    val sdkVersion: String = "",
    @SerializedName("status")
    val status: String = "",
    @SerializedName("sum_amount")
    val sumAmount: String = "",
    @SerializedName("tax")
    val tax: Tax = Tax(),
    @SerializedName("time")
    val time: String = "",
    @SerializedName("tip")
    val tip: Tip = Tip(),
    @SerializedName("transaction_id")
    val transactionId: String = "",
    @SerializedName("transaction_mode")
    val transactionMode: String = "",
    @SerializedName("transactionResult")
    val transactionResult: TransactionResult = TransactionResult(),
    @SerializedName("transaction_title")
    val transactionTitle: String = "",
    @SerializedName("transaction_type")
    val transactionType: Int = 0
) {
    // The status is compared ignoring case, so "APPROVED" or "approved" gives true. The empty
    // default, or any other status such as "Declined", gives false.
    fun isSucceed(): Boolean = status.equals("Approved", true)
}
