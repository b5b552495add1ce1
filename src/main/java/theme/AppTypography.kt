/*
 * Gives the styles of Type.kt role names across three objects. Only badge, fontL and fontM build
 * new styles, and they set no colour, so their colour comes from where they are used.
 */
package theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object AppTypography {
    val title = TitleStyle
    val caption = CaptionTextStyle
    val label = LabelTextStyle

    fun label() = label
    fun body() = BodyStyle
    fun titleStyle() = TitleStyle
    fun toastText() = BodyStyle
    fun tabStyle() = BodyStyle
    /**
     * The selected tab stands out only by the label style's medium weight.
     */
    fun selectedTabStyle() = LabelTextStyle
}

object AppTextStyles {
    fun title() = TitleStyle
    fun subtitle() = LabelTextStyle
    fun body() = BodyStyle
    fun regular() = BodyStyle
    fun label() = LabelTextStyle
    fun caption() = CaptionTextStyle
    fun tag() = TagTextStyle
    fun badge() = TextStyle(fontSize = 10.sp, fontWeight = FontWeight.Medium)
}

object PhoneTextStyle {
    val fontL = TextStyle(fontSize = 16.sp)
    val fontM = TextStyle(fontSize = 14.sp)
}
