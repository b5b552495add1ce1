/*
 * Draws a Material button in one of two looks chosen by style. OutlineAccent gives a white fill
 * with backgroundColor as both border and text colour. Every other style fills with
 * backgroundColor and uses contentColor. The height is at least the chosen size's height, and
 * elevation is removed.
 */
package widget

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle
import theme.ButtonTextStyle
import theme.CardShape
import theme.PrimaryColor
import theme.TextHintColor

/** The app's button: accent fill or accent outline; a disabled button is grey. */
@Composable
fun AppButton(
    text: String,
    modifier: Modifier = Modifier,
    style: ButtonStyle = ButtonStyle.Accent,
    size: ButtonSize = ButtonSize.Medium,
    enabled: Boolean = true,
    backgroundColor: Color = PrimaryColor,
    contentColor: Color = Color.White,
    onClick: () -> Unit,
) {
    // Only OutlineAccent counts as outline. When disabled, the outline's border turns
    // TextHintColor, a filled button turns light grey, and the text turns TextHintColor in both
    // looks.
    val outline = style == ButtonStyle.OutlineAccent
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = size.height),
        enabled = enabled,
        shape = CardShape,
        elevation = null,
        border = if (outline) BorderStroke(1.dp, if (enabled) backgroundColor else TextHintColor) else null,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = if (outline) Color.White else backgroundColor,
            contentColor = if (outline) backgroundColor else contentColor,
            disabledBackgroundColor = if (outline) Color.White else Color(0xFFE0E0E0),
            disabledContentColor = TextHintColor,
        ),
    ) {
        Text(text = text, style = ButtonTextStyle)
    }
}
