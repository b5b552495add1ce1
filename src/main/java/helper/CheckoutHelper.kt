package helper

import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.model.temporary_charge_compensation
import com.fensaren.data.checkout.model.temporary_charge_extra_service
import com.fensaren.data.checkout.model.temporary_charge_other
import com.fensaren.data.checkout.model.temporary_charge_special_food
import com.fensaren.data.shop.model.PhonePayChannelListModel
import com.fensaren.phone_checkout.R
import com.fensaren.project_common.utils.PriceFormatter

/** The checkout pages' texts: amounts in the shop's currency, pay channels' and charges' names. */
class CheckoutHelper {
    fun amount(cents: Long): String = "${PriceFormatter.currency()} ${PriceFormatter.format(cents)}"

    fun channelName(channel: PhonePayChannelListModel): String =
        channel.name.ifBlank { PayChannelFormatter.formatPayChannel(channel.enum, channel.method_enum, null) }

    /** A temporary charge's reason by its name, a name given under "other" as it is. */
    fun chargeName(name: String): String = when (name) {
        temporary_charge_special_food -> StringUtils.getString(R.string.temporary_charge_special_food)
        temporary_charge_extra_service -> StringUtils.getString(R.string.temporary_charge_extra_service)
        temporary_charge_compensation -> StringUtils.getString(R.string.temporary_charge_compensation)
        temporary_charge_other -> StringUtils.getString(R.string.temporary_charge_other)
        else -> name
    }
}
