package ordersheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.data.shop.model.PhonePayChannelListModel
import com.fensaren.phone_common.order.view.OrderSheetType
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_order.R
import modifiers.appClickable
import theme.BodyStyle
import theme.CaptionTextStyle
import theme.TextWarning
import theme.TitleStyle
import widget.AppButton

@Composable
private fun SheetColumn(title: String, content: @Composable () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(title, style = TitleStyle)
        content()
    }
}

@Composable
private fun Choice(text: String, selected: Boolean, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().appClickable(onClick), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected = selected, onClick = onClick)
        Text(text, style = BodyStyle)
    }
}

@Composable
private fun SheetButtons(backText: String, nextText: String, onBack: () -> Unit, onNext: () -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        AppButton(backText, Modifier.weight(1f), ButtonStyle.OutlineAccent, onClick = onBack)
        AppButton(nextText, Modifier.weight(1f), onClick = onNext)
    }
}

/**
 * Asks why an order is cancelled or refunded: a listed reason, or "other" with a written one.
 * [action2] gets the reason type, the written reason and the reason as shown; [action1] closes.
 */
object ReasonSheet {
    private val reasons = listOf("guest" to R.string.order_reason_guest, "sold_out" to R.string.order_reason_sold_out, "other" to R.string.order_reason_other)

    @Composable
    fun Show(
        sheetType: OrderSheetType,
        title: String,
        note: String? = null,
        defaultValue: String? = null,
        defaultNote: String? = null,
        actionText1: String = stringResource(R.string.common_confirm),
        maxLength: Int = 200,
        action1: () -> Unit,
        action2: (String, String, String) -> Unit,
    ) {
        val type = remember(sheetType) { mutableStateOf(defaultValue.orEmpty()) }
        val other = remember(sheetType) { mutableStateOf(defaultNote.orEmpty()) }
        val missing = remember(sheetType) { mutableStateOf(false) }
        val labels = reasons.associate { (key, text) -> key to stringResource(text) }
        SheetColumn(title) {
            note?.let { Text(it, style = CaptionTextStyle) }
            reasons.forEach { (key, _) -> Choice(labels.getValue(key), type.value == key) { type.value = key; missing.value = false } }
            if (type.value == "other") {
                OutlinedTextField(
                    value = other.value,
                    onValueChange = { other.value = it.take(maxLength); missing.value = false },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text(stringResource(R.string.order_reason_hint)) },
                )
            }
            if (missing.value) Text(stringResource(R.string.order_reason_empty), style = CaptionTextStyle.copy(color = TextWarning))
            SheetButtons(stringResource(R.string.common_cancel), actionText1, action1) {
                val shown = if (type.value == "other") other.value.trim() else labels[type.value].orEmpty()
                if (shown.isEmpty()) missing.value = true else action2(type.value, other.value.trim(), shown)
            }
        }
    }
}

/** Picks the payment channel (here the refund's); [action1] goes back, [action2] gets the channel. */
object PayChannelSheet {
    @Composable
    fun Show(
        title: String,
        channelList: List<PhonePayChannelListModel>,
        actionText2: String,
        action1: () -> Unit,
        action2: (PhonePayChannelListModel) -> Unit,
    ) {
        val chosen = remember { mutableStateOf<PhonePayChannelListModel?>(null) }
        SheetColumn(title) {
            channelList.forEach { Choice(it.name, chosen.value == it) { chosen.value = it } }
            SheetButtons(actionText2, stringResource(R.string.common_confirm), action1) { chosen.value?.let(action2) }
        }
    }
}

/** The order's print choices: the bill, the receipt (when [clearAction] is given), the printers, or cancel. */
object PrintSheet {
    @Composable
    fun Show(reprintClick: () -> Unit, disconnectAction: () -> Unit, cancelAction: () -> Unit, clearAction: (() -> Unit)?) {
        SheetColumn(stringResource(R.string.order_dish_print)) {
            val full = Modifier.fillMaxWidth()
            AppButton(stringResource(R.string.order_print_bill), full, onClick = reprintClick)
            clearAction?.let { AppButton(stringResource(R.string.order_print_receipt), full, onClick = it) }
            AppButton(stringResource(R.string.to_connect), full, ButtonStyle.OutlineAccent, onClick = disconnectAction)
            AppButton(stringResource(R.string.common_cancel), full, ButtonStyle.OutlineAccent, onClick = cancelAction)
        }
    }
}
