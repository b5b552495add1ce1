/*
 * Draws the app's alert dialog in Compose and lets code outside any composition show it. The
 * composable draws nothing unless visible is true. Otherwise it shows a 300dp card with an
 * optional title and message and one or two buttons of equal height, and back presses or outside
 * taps call onDismiss. CommonDialog.show adds a ComposeView over the top activity's content view
 * that hosts this composable with visible set to true. Any button or dismissal removes that view
 * and then runs the caller's action.
 */
package dialog

import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.blankj.utilcode.util.ActivityUtils
import com.fensaren.phone_common.R
import com.fensaren.phone_common.ui.view.ButtonArrangement
import com.fensaren.phone_common.ui.view.ButtonStyle
import theme.BodyStyle
import theme.CardShape
import theme.TextSecondary
import theme.TitleStyle
import widget.AppButton

/** The app's alert: a title, an optional message, and confirm (with cancel unless Single). */
@Composable
fun CommonDialog(
    visible: Boolean,
    title: String? = null,
    message: String? = null,
    confirm: String = stringResource(R.string.common_confirm),
    cancel: String = stringResource(R.string.common_cancel),
    buttonArrangement: ButtonArrangement = ButtonArrangement.Double,
    properties: DialogProperties = DialogProperties(),
    onConfirm: () -> Unit,
    onCancel: () -> Unit = {},
    onDismiss: () -> Unit,
) {
    // Returning early keeps the Dialog out of composition, so callers hide it just by passing
    // false.
    if (!visible) return
    Dialog(onDismissRequest = onDismiss, properties = properties) {
        Surface(shape = CardShape, color = Color.White) {
            Column(Modifier.width(300.dp).padding(24.dp)) {
                title?.let { Text(it, style = TitleStyle) }
                message?.let {
                    Text(it, style = BodyStyle.copy(color = TextSecondary), modifier = Modifier.padding(top = 8.dp))
                }
                // The buttons share the height of the taller one, whose label may take two lines.
                Row(
                    Modifier.fillMaxWidth().padding(top = 24.dp).height(IntrinsicSize.Min),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Only Double adds the outlined cancel button; any other arrangement shows
                    // confirm alone across the full row.
                    if (buttonArrangement == ButtonArrangement.Double) {
                        AppButton(cancel, Modifier.weight(1f).fillMaxHeight(), ButtonStyle.OutlineAccent, onClick = onCancel)
                    }
                    AppButton(confirm, Modifier.weight(1f).fillMaxHeight(), onClick = onConfirm)
                }
            }
        }
    }
}

/** What CommonDialog.show puts on screen; content2 is a second line of the message. */
class CommonDialogParams(
    val title: String,
    val content: String,
    val content2: String = "",
    val confirmText: String,
    val cancelText: String,
    val properties: DialogProperties = DialogProperties(),
    val onConfirm: () -> Unit,
    val onCancel: () -> Unit,
)

/** Shows a dialog over the top activity from code outside any composition. */
object CommonDialog {
    fun show(params: CommonDialogParams) {
        // Without a top activity, nothing is shown and neither callback ever runs.
        val activity = ActivityUtils.getTopActivity() ?: return
        // The view work runs on the main thread, so show can be called from any thread.
        activity.runOnUiThread {
            // android.R.id.content is the activity's content root; the dialog host is added there
            // as a child.
            val root = activity.findViewById<ViewGroup>(android.R.id.content)!!
            val host = ComposeView(activity)
            // Removal of the host is posted to run after the current event, while the action runs
            // at once.
            val close = { action: () -> Unit -> root.post { root.removeView(host) }; action() }
            host.setContent {
                CommonDialog(
                    visible = true,
                    title = params.title,
                    message = listOf(params.content, params.content2).filter { it.isNotBlank() }.joinToString("\n"),
                    confirm = params.confirmText,
                    cancel = params.cancelText,
                    properties = params.properties,
                    onConfirm = { close(params.onConfirm) },
                    onCancel = { close(params.onCancel) },
                    onDismiss = { close(params.onCancel) },
                )
            }
            // The host view is added last, after its content is set. The Dialog itself then opens
            // in its own window above the activity.
            root.addView(host)
        }
    }
}
