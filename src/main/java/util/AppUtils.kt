/*
 * Forwards id creation to TokenHolder and price formatting, nullable cents included, to
 * PriceFormatter.
 */
package util

import com.fensaren.project_common.utils.PriceFormatter
import session.TokenHolder

object AppUtils {
    fun currentId(): String = TokenHolder.newId()

    fun formatPrice(cents: Number?): String = PriceFormatter.formatPrice(cents)
}
