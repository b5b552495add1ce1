/*
 * Pairs an integer axis level with its float step size for a curve chart.
 */
package com.fensaren.phone_report.curve_chart.model

data class CoordinateLevel(val level: Int, val step: Float)
