/*
 * Holds a start angle and a sweep angle as an immutable pair of floats.
 */
package com.fensaren.phone_report.doughnut_chart.model

data class ArcAngle(

    val startAngle: Float,

    val sweepAngle: Float
)
