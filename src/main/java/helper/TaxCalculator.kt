package helper

import java.math.BigDecimal
import java.math.RoundingMode

/** Tax sums on amounts in cents; rates are percentages (6 = 6%). */
object TaxCalculator {
    /** The amount before tax of a price that includes tax at [taxRates], to the cent. */
    fun netOfTax(original: BigDecimal, taxRates: BigDecimal): BigDecimal =
        original.multiply(BigDecimal(100)).divide(BigDecimal(100).add(taxRates), 0, RoundingMode.HALF_UP)

    /** The tax added on top of [amount] at [taxRates], to the cent. */
    fun taxOn(amount: Long, taxRates: BigDecimal): Long =
        BigDecimal.valueOf(amount).multiply(taxRates).divide(BigDecimal(100), 0, RoundingMode.HALF_UP).toLong()
}
