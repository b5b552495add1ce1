/*
 * Shows the choices for where a picture comes from as three full-width buttons stacked 12dp apart:
 * camera, file, and an outlined cancel. Each button only calls its callback; the sheet keeps no
 * state and does not close itself.
 */
package picker

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.R
import com.fensaren.phone_common.ui.view.ButtonStyle
import widget.AppButton

/** The sheet that asks where a picture comes from: the camera or a file, or neither. */
@Composable
fun ImageSourceSheet(onResetAndHide: () -> Unit, onFileChooser: () -> Unit, onCamera: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        val full = Modifier.fillMaxWidth()
        AppButton(stringResource(R.string.common_camera), full, onClick = onCamera)
        AppButton(stringResource(R.string.common_file), full, onClick = onFileChooser)
        // Cancel calls onResetAndHide, so resetting the pending choice and hiding the sheet are
        // left to the caller.
        AppButton(stringResource(R.string.common_cancel), full, ButtonStyle.OutlineAccent, onClick = onResetAndHide)
    }
}
