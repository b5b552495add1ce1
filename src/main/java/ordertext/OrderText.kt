package ordertext

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.phone_order.R

/** The order's heading: its pick-up number. */
@Composable
fun PhoneParentOrderDetailModel.orderTitle(): String = stringResource(R.string.order_number_title, pick_up_code.orEmpty())

/** How the order is served: dine in, take away or delivery. */
@Composable
fun PhoneParentOrderDetailModel.orderSubtitle(): String = when (type) {
    "in-store" -> stringResource(R.string.order_type_dine_in)
    "take-away" -> stringResource(R.string.order_type_take_away)
    "delivery" -> stringResource(R.string.order_type_delivery)
    else -> type.orEmpty()
}
