/*
 * Holds two small pieces. One is a pill-shaped tag reading the common_plus string whose fill and
 * text swap colours with selection. The other is an 8dp full-width band in the page background
 * colour, placed between sections.
 */
package widget

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.R
import style.IndicatorStyle
import theme.PageBackground
import theme.TagTextStyle

/** The "Plus" capsule: filled when selected, outlined when not. */
@Composable
fun Indicator(modifier: Modifier = Modifier, selected: Boolean, style: IndicatorStyle) {
    // Fifty percent corners make both ends fully round whatever the text height.
    val shape = RoundedCornerShape(50)
    // Selected gives a fill in selectedColor with white text. Not selected gives a white fill with
    // text in style.color. The border is drawn in both cases in this colour, so when selected it
    // matches the fill.
    val color = if (selected) style.selectedColor else style.color
    Text(
        stringResource(R.string.common_plus),
        style = TagTextStyle.copy(color = if (selected) Color.White else color),
        modifier = modifier
            .background(if (selected) color else Color.White, shape)
            .border(1.dp, color, shape)
            .padding(horizontal = 10.dp, vertical = 2.dp),
    )
}

/** The grey band between two sections of a page. */
object SectionDivider {
    @Composable
    fun Content() {
        Spacer(Modifier.fillMaxWidth().height(8.dp).background(PageBackground))
    }
}
