/*
 * Draws a confirm-or-cancel panel at the bottom of a full-screen scrim; the caller decides when to
 * compose it and what each choice does.
 */
package sheet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.R
import com.fensaren.phone_common.ui.view.ButtonStyle
import modifiers.appClickable
import theme.ScrimColor
import theme.TitleStyle
import widget.AppButton

/** A panel at the foot of the page over a dimmed page, asking to confirm the last action. */
object ActionConfirmSheet {
    @Composable
    fun show(onCancel: () -> Unit, onConfirm: () -> Unit) {
        // A tap on the scrim outside the panel counts as cancel.
        Box(Modifier.fillMaxSize().background(ScrimColor).appClickable(onCancel), contentAlignment = Alignment.BottomCenter) {
            // The empty click handler takes taps on the panel, so they don't reach the scrim and
            // cancel. It comes before padding, so the padded area is covered too.
            Column(Modifier.fillMaxWidth().background(Color.White).appClickable {}.padding(16.dp)) {
                Text(stringResource(R.string.common_confirm_action), style = TitleStyle)
                Row(Modifier.padding(top = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Equal weights split the row evenly between the two buttons.
                    AppButton(stringResource(R.string.common_cancel), Modifier.weight(1f), ButtonStyle.OutlineAccent, onClick = onCancel)
                    AppButton(stringResource(R.string.common_confirm), Modifier.weight(1f), onClick = onConfirm)
                }
            }
        }
    }
}
