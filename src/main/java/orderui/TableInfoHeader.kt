/*
 * Shows an order's heading card: the table number, or the pick-up code when there is no table,
 * with the remark below it only when one is given.
 */
package orderui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import theme.CaptionTextStyle
import theme.TitleStyle

/** The order's table (or pick-up code when it has none) and the staff's remark. */
@Composable
fun TableInfoHeader(tableNum: String, remark: String?, pick_up_code: String) {
    Column(Modifier.fillMaxWidth().background(Color.White).padding(16.dp)) {
        // An empty table number falls back to the pick-up code: "" with code "A12" shows "#A12".
        Text(tableNum.ifEmpty { "#$pick_up_code" }, style = TitleStyle)
        remark?.takeIf { it.isNotEmpty() }?.let { Text(it, style = CaptionTextStyle) }
    }
}
