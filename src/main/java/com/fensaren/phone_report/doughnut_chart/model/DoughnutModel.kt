/*
 * Immutable internal record pairing a ratio and a double with title and amount strings.
 */
package com.fensaren.phone_report.doughnut_chart.model

internal data class DoughnutModel(
    val ratio: Float,
    val title: String,
    val amount: String,
    val present: Double
)
