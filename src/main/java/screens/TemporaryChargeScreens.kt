/*
 * Builds a Compose page that lists the temporary charges held by TemporaryChargeViewModel, each
 * with a remove link, and a form to add one: four reasons as radio rows, a free-text reason shown
 * only for the other reason, and an amount field. The view model owns the charges and the selected
 * reason. The page keeps only the typed texts and a refused flag in remembered state. Confirm
 * parses the amount with PriceFormatter.parseAmount and sets refused when the amount is not
 * positive, or when other is chosen with a blank reason; otherwise it hands the charge to
 * saveCharge.
 */
package screens

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.checkout.model.temporary_charge_compensation
import com.fensaren.data.checkout.model.temporary_charge_extra_service
import com.fensaren.data.checkout.model.temporary_charge_other
import com.fensaren.data.checkout.model.temporary_charge_special_food
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.temporary_price.view_model.TemporaryChargeViewModel
import com.fensaren.project_common.utils.PriceFormatter
import helper.CheckoutHelper
import modifiers.appClickable
import theme.BodyStyle
import theme.DangerColor
import theme.PageBackground
import theme.PrimaryColor
import widget.AppButton
import widget.CommonAppBar

/** The temporary charge page: the charges so far, and a reason and amount for a new one. */
class TemporaryChargeScreens {
    /**
     * Returns a lambda instead of composing directly, so a host can hold the content and compose
     * it later; viewModel() then resolves the TemporaryChargeViewModel from the
     * ViewModelStoreOwner in scope when the lambda runs.
     */
    fun content(): @Composable () -> Unit = { Page(viewModel()) }

    @Composable
    private fun Page(viewModel: TemporaryChargeViewModel) {
        // The cast throws ClassCastException if the context is not an Activity; the activity is
        // used only to finish the page from the back arrow.
        val activity = LocalContext.current as Activity
        val helper = remember { CheckoutHelper() }
        // These texts survive recomposition but are lost when the page leaves the composition,
        // unlike the view model's charges and reason.
        val otherReason = remember { mutableStateOf("") }
        val amount = remember { mutableStateOf("") }
        // Only a Confirm press sets this; any edit to either text field clears it, so the error
        // stays until the user types again.
        val refused = remember { mutableStateOf(false) }
        Column(Modifier.fillMaxSize().background(PageBackground)) {
            CommonAppBar(stringResource(R.string.checkout_temporary_charges), onBack = activity::finish)
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each entry is destructured as (id, charge), and the id is what removeCharge
                // takes.
                viewModel.charges.forEach { (id, charge) ->
                    Row(Modifier.fillMaxWidth()) {
                        Text("${helper.chargeName(charge.name)}  ${helper.amount(charge.amount)}", Modifier.weight(1f), style = BodyStyle)
                        Text(stringResource(R.string.temporary_charge_remove), Modifier.appClickable { viewModel.removeCharge(id) },
                            style = BodyStyle.copy(color = PrimaryColor))
                    }
                }
                // The reasons appear in this fixed order; the row and its radio button both set
                // viewModel.reason, so a tap anywhere on the row selects it.
                listOf(temporary_charge_special_food, temporary_charge_extra_service, temporary_charge_compensation, temporary_charge_other).forEach { reason ->
                    Row(Modifier.fillMaxWidth().appClickable { viewModel.reason = reason }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(viewModel.reason == reason, { viewModel.reason = reason })
                        Text(helper.chargeName(reason), style = BodyStyle)
                    }
                }
                // The free-text field shows only while other is chosen; switching away keeps its
                // text, and that text is still passed to saveCharge.
                if (viewModel.reason == temporary_charge_other) {
                    OutlinedTextField(otherReason.value, { otherReason.value = it; refused.value = false }, Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.temporary_charge_other_reason)) })
                }
                OutlinedTextField(amount.value, { amount.value = it; refused.value = false }, Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.temporary_charge_amount)) })
                // The message is chosen from the amount as it is now. A non-positive parse shows
                // the amount-required text; otherwise the refusal came from a blank other reason.
                // For example, an amount of "0" shows the amount message even when the reason is
                // blank too.
                if (refused.value) Text(stringResource(if (PriceFormatter.parseAmount(amount.value) <= 0) R.string.temporary_charge_amount_required
                    else R.string.order_reason_empty), style = BodyStyle.copy(color = DangerColor))
                // The button stays disabled until a reason is picked, so reason!! below is not
                // null when it is pressed.
                AppButton(stringResource(R.string.common_confirm), Modifier.fillMaxWidth(), enabled = viewModel.reason != null) {
                    val cents = PriceFormatter.parseAmount(amount.value)
                    // Both checks must pass. A parsed amount of 1500 with the special food reason
                    // is accepted, while 1500 with other and a blank reason is refused.
                    refused.value = cents <= 0 || (viewModel.reason == temporary_charge_other && otherReason.value.isBlank())
                    // The text fields are not cleared after saving, so the same values stay in
                    // place for another charge.
                    if (!refused.value) viewModel.saveCharge(null, viewModel.reason!!, otherReason.value, cents)
                }
            }
        }
    }

    companion object {
        /**
         * The class has no fields, so every caller shares this one stateless object.
         */
        val INSTANCE = TemporaryChargeScreens()
    }
}
