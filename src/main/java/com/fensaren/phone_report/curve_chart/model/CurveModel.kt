/*
 * One chart sample: a long amount, an integer quantity and a long timestamp.
 */
package com.fensaren.phone_report.curve_chart.model

data class CurveModel(
    val amount: Long,
    val quantity: Int,
    val timeStamp: Long,
)
