/*
 * The result of one card transaction, mapped by Gson. @SerializedName ties each field to a fixed
 * JSON key, so renaming a property does not change which key is read. Every parameter has a
 * default, which gives Kotlin a no-argument constructor, so keys missing from the JSON keep their
 * defaults.
 */
package com.fensaren.data.pay.dejavoo.tapToPay

import com.google.gson.annotations.SerializedName

/**
 * The defaults are empty strings, false flags and an empty CustomMessage, so absent keys never
 * leave these fields null.
 */
data class TransactionResult(
    @SerializedName("applicationLabel")
    val applicationLabel: String = "",
    @SerializedName("applicationPreferredName")
    val applicationPreferredName: String = "",
    @SerializedName("cardType")
    val cardType: String = "",
    @SerializedName("customMessage")
    val customMessage: CustomMessage = CustomMessage(),
    @SerializedName("emvAccepted")
    val emvAccepted: Boolean = false,
    @SerializedName("isSCANeeded")
    val isSCANeeded: Boolean = false,
    @SerializedName("issuerIdentificationNumber")
    val issuerIdentificationNumber: String = "",
    @SerializedName("kernelResult")
    val kernelResult: String = "",
    @SerializedName("maskedPan")
    val maskedPan: String = "",
    @SerializedName("outcomeMsgId")
    val outcomeMsgId: String = "",
    @SerializedName("refusalCode")
    val refusalCode: String = "",
    @SerializedName("transactionId")
    val transactionId: String = "",
    @SerializedName("withPin")
    val withPin: Boolean = false,
    @SerializedName("y0079yyy00790079y")
    val extraText: String = "",
    @SerializedName("yyyyy00790079y")
    val extraFlag: Boolean = false
)
