/*
 * Draws one settings row followed by a divider inset to the row's text. The two are emitted as
 * siblings, so the caller's Column is what stacks them.
 */
package manageui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import modifiers.appClickable
import theme.dividerColor
import theme.infoTextColor
import theme.infoTextStyle
import theme.itemTextStyle
import theme.textColor

/** One row of a settings list: its title, an optional value on the right, a divider below. */
@Composable
fun SettingRow(title: String, value: String = "", onClick: (() -> Unit)? = null) {
    // The row is always clickable; with no onClick, the tap is taken and ignored. Its height is
    // fixed at 52 dp.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .appClickable { onClick?.invoke() }
            .height(52.dp)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = title, style = itemTextStyle().copy(textColor()))
        // An empty value still lays out an empty Text at the right edge.
        Text(text = value, style = infoTextStyle().copy(infoTextColor()))
    }
    // The 16 dp indent lines up with the row's text padding.
    Divider(color = dividerColor(), thickness = 1.dp, startIndent = 16.dp)
}
