package com.fensaren.data.pay.pax_si.model

/** The terminal's parameters (TPE) as the PAX SI link reports them. */
data class PaxTpeParamsModel(val deviceSerialNumber: String)

/** One transaction as the terminal keeps it; transTime is year, month, day, hour, minute, second. */
data class PaxTransDetailsModel(
    val amount: Long,
    val transTime: List<Int>,
    val brand: Brand,
    val transTpeId: String,
    val cardNumber: String,
    val issuerAuthNum: String,
    val rrn: String,
    val transPosId: String,
)
