/*
 * Draws a 16dp icon and a single line of text side by side, centred vertically, both in one
 * colour.
 */
package widget

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import theme.BodyStyle
import theme.TextSecondary

/** An icon and one line of text; a given colour tints both (a state such as late or new). */
@Composable
fun IconText(modifier: Modifier = Modifier, icon: Int, text: String, textColor: Color? = null) {
    // A null textColor falls back to TextSecondary, so the icon is always tinted the same as the
    // text.
    val color = textColor ?: TextSecondary
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        Icon(painterResource(icon), contentDescription = null, tint = color, modifier = Modifier.size(16.dp))
        // Text longer than the row's width is cut to one line ending in an ellipsis.
        Text(
            text,
            style = BodyStyle.copy(color = color),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(start = 6.dp),
        )
    }
}
