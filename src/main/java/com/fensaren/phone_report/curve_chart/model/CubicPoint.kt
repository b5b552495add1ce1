/*
 * Holds two control offsets and an end point, the inputs of one cubic curve segment.
 */
package com.fensaren.phone_report.curve_chart.model

import androidx.compose.ui.geometry.Offset

data class CubicPoint(
    val ctrl1: Offset,
    val ctrl2: Offset,
    val point: Offset
)
