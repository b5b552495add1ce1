/*
 * Draws a 56dp white top bar as one Box whose children are placed only by alignment: back text at
 * the start, the title in the centre and a trailing slot at the end. Since they share the Box,
 * nothing reserves space between them, so the title is centred on the whole bar whatever sits
 * beside it.
 */
package widget

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.R
import modifiers.appClickable
import theme.BodyStyle
import theme.PrimaryColor
import theme.TitleStyle

/** The page's top bar: a back action (when given), the centred title and a trailing slot. */
@Composable
fun CommonAppBar(
    text: String,
    onBack: (() -> Unit)? = null,
    trailing: @Composable () -> Unit = {},
    elevation: Dp = 0.dp,
    contentPadding: PaddingValues = PaddingValues(),
) {
    Surface(color = Color.White, elevation = elevation) {
        Box(Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 16.dp)) {
            // With onBack null no back text is drawn at all; when present, the text itself, not an
            // icon, is the tap target that calls onBack.
            onBack?.let {
                Text(
                    stringResource(R.string.common_back),
                    style = BodyStyle.copy(color = PrimaryColor),
                    modifier = Modifier.align(Alignment.CenterStart).appClickable(it),
                )
            }
            Text(text, style = TitleStyle, modifier = Modifier.align(Alignment.Center))
            // contentPadding pads only the trailing slot, not the bar or the title.
            Box(Modifier.align(Alignment.CenterEnd).padding(contentPadding)) { trailing() }
        }
    }
}
