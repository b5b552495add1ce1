/*
 * Holds two dialogs. One shows a coloured dot, a title, tips and up to three optional buttons,
 * each wired to one of two callbacks. The other shows a spinner for printing and ignores taps
 * outside it. Neither keeps visibility state: each stays on screen as long as the caller keeps
 * calling Show, and the callbacks tell the caller when to stop.
 */
package widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_common.ui.view.StateTipsDialogType
import theme.BodyStyle
import theme.CardShape
import theme.PrimaryColor
import theme.TextSecondary
import theme.TextWarning
import theme.TitleStyle

/**
 * A dialog that marks a state (a warning) with a coloured dot. The buttons with text 1 and 3 take
 * the way forward (action2); the one with text 2 and dismissing take the way back (action1).
 */
object StateTipsDialog {
    /**
     * Buttons appear only for non-null texts, in the order text 1, text 3, text 2. Passing no
     * texts gives a dialog whose only way out is a dismissal, which calls action1.
     */
    @Composable
    fun Show(
        type: StateTipsDialogType,
        title: String,
        tips: String,
        actionText1: String? = null,
        actionText2: String? = null,
        actionText3: String? = null,
        type3Icon: Color = TextWarning,
        action1: () -> Unit,
        action2: () -> Unit,
    ) {
        // Only Warning gets the warning colour; every other type draws the dot in PrimaryColor.
        val mark = if (type == StateTipsDialogType.Warning) TextWarning else PrimaryColor
        // Back press and an outside tap both call action1, the same callback as button 2.
        Dialog(onDismissRequest = action1) {
            Surface(shape = CardShape, color = Color.White) {
                Column(Modifier.width(300.dp).padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // An empty 16dp column clipped to a circle serves as the dot.
                        Column(Modifier.size(16.dp).clip(CircleShape).background(mark)) {}
                        Text(title, style = TitleStyle, modifier = Modifier.padding(start = 8.dp))
                    }
                    Text(tips, style = BodyStyle.copy(color = TextSecondary))
                    val full = Modifier.fillMaxWidth()
                    // Button 1 takes AppButton's default filled look in PrimaryColor.
                    actionText1?.let { AppButton(it, full, onClick = action2) }
                    // Button 3 is outlined in type3Icon, which is TextWarning unless given, while
                    // button 2 is outlined in PrimaryColor. Buttons 1 and 3 both call action2, so
                    // the callback alone cannot tell them apart.
                    actionText3?.let { AppButton(it, full, ButtonStyle.OutlineAccent, backgroundColor = type3Icon, onClick = action2) }
                    actionText2?.let { AppButton(it, full, ButtonStyle.OutlineAccent, onClick = action1) }
                }
            }
        }
    }
}

/** A dialog with a spinner while a print job runs; it cannot be dismissed by tapping outside. */
object PrintingDialog {
    @Composable
    fun Show(text: String, close: () -> Unit) {
        // Outside taps are ignored, but back press still calls close, since DialogProperties keeps
        // dismissOnBackPress on by default.
        Dialog(onDismissRequest = close, properties = DialogProperties(dismissOnClickOutside = false)) {
            Surface(shape = CardShape, color = Color.White) {
                Row(Modifier.padding(24.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The spinner is indeterminate; the dialog shows no progress of the job.
                    CircularProgressIndicator(color = PrimaryColor, modifier = Modifier.size(24.dp))
                    Text(text, style = BodyStyle, modifier = Modifier.padding(start = 16.dp))
                }
            }
        }
    }
}
