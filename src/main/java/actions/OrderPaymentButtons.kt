/*
 * Draws the order screen's bottom action bars in Compose: a refund bar with one full-width
 * outlined button, and an unpaid-order bar with cancel and checkout buttons. Each composable only
 * hands taps to the callbacks it receives, so the caller decides what refunding, cancelling or
 * checking out does.
 */
package actions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_order.R
import com.fensaren.project_common.utils.PriceFormatter
import widget.AppButton
import widget.BottomContainer

/** The paid order's action: refund it. */
@Composable
fun RefundButton(onClick: () -> Unit) {
    BottomContainer {
        AppButton(stringResource(R.string.order_refund), Modifier.fillMaxWidth(), ButtonStyle.OutlineAccent, onClick = onClick)
    }
}

/** The unpaid order's actions: cancel it, or check out the amount still to pay. */
@Composable
fun UnpaidButton(payableAmount: Long, onCancel: () -> Unit, onCheckout: () -> Unit) {
    BottomContainer {
        // spacedBy(12.dp) with weight(1f) on both children splits the width left after the 12 dp
        // gap equally between the two buttons.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            AppButton(stringResource(R.string.print_cancel_order), Modifier.weight(1f), ButtonStyle.OutlineAccent, onClick = onCancel)
            // No ButtonStyle is passed here, so this button takes AppButton's default style; its
            // label puts payableAmount, formatted by PriceFormatter, into the order_checkout
            // string.
            AppButton(
                stringResource(R.string.order_checkout, PriceFormatter.formatPrice(payableAmount)),
                Modifier.weight(1f),
                onClick = onCheckout,
            )
        }
    }
}
