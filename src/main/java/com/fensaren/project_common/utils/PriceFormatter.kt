package com.fensaren.project_common.utils

import config.CurrencyConfig
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.abs

/** Amounts in cents as text in the shop's currency ("12.34"), rates as percentages. */
object PriceFormatter {
    fun format(cents: Number?): String = toCurrency(cents, fixed = true)

    fun formatAmount(cents: Number?): String = format(cents)

    fun formatPrice(cents: Number?): String = format(cents)

    fun formatCentToPrice(cents: Number?): String = format(cents)

    fun formatCents(cents: Number?): String = format(cents)

    /** An amount taken off a total, as the report shows the rounding: "-0.02"; a negative one was added to it: "+0.01". */
    fun formatTakenOff(cents: Long?): String = (cents ?: 0L).let { (if (it < 0) "+" else if (it > 0) "-" else "") + format(abs(it)) }

    /** [fixed] keeps every decimal place; otherwise trailing zeros go ("12.50" -> "12.5"). */
    fun toCurrency(cents: Number?, fixed: Boolean): String {
        val places = CurrencyConfig.decimalPlaces()
        val value = BigDecimal.valueOf(cents?.toLong() ?: 0L).movePointLeft(places).setScale(places)
        return if (fixed) value.toPlainString() else value.stripTrailingZeros().toPlainString()
    }

    /** "12.34" -> 1234 cents; 0 for text that is no number. */
    fun parseAmount(text: String?): Long =
        text?.trim()?.toBigDecimalOrNull()?.movePointRight(CurrencyConfig.decimalPlaces())
            ?.setScale(0, RoundingMode.HALF_UP)?.toLong() ?: 0L

    fun currency(): String = CurrencyConfig.currency()

    /** A rate 0..1 as a percentage with [digits] decimals: 0.1234 -> "12.34%". */
    fun format(rate: Double, digits: Int): String = "%.${digits}f%%".format(rate * 100)

    fun formatRate(rate: Double, digits: Int): String = format(rate, digits)

    fun formatDecimal(rate: Double, digits: Int): String = format(rate, digits)
}
