/*
 * Carries a flat set of string values that Gson reads from or writes to JSON, each bound to the
 * uppercase key in its annotation.
 */
package com.fensaren.data.pay.dejavoo.tapToPay

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor; Gson uses it, and keys
 * absent from the JSON stay empty strings.
 */
data class CustomMessage(
    @SerializedName("BAT") val bAT: String = "",
    @SerializedName("BRD") val bRD: String = "",
    @SerializedName("CTY") val cTY: String = "",
    @SerializedName("HRC") val hRC: String = "",
    @SerializedName("INV") val iNV: String = "",
    @SerializedName("MKP") val mKP: String = "",
    @SerializedName("RTI") val rTI: String = "",
    @SerializedName("RTX") val rTX: String = "",
    @SerializedName("STY") val sTY: String = "",
    @SerializedName("TXI") val tXI: String = "",
    @SerializedName("UBI") val uBI: String = "",
    @SerializedName("UID") val uID: String = ""
)
