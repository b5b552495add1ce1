/*
 * Gives lower-case aliases of palette colours, shapes and text styles, as values and as functions,
 * so code can use either form; onPrimaryColor, set to white, is the only new value.
 */
package theme

import androidx.compose.ui.graphics.Color

val primaryColor = PrimaryColor
val onPrimaryColor = Color.White
val primaryTextColor = TextPrimary
val titleTextColor = TextPrimary
val tintColorGreen = SuccessColor
val tintColorRed = DangerColor
val cardShape = CardShape
val bodyTextStyle = BodyStyle
val titleTextStyle = TitleStyle

fun textColor() = TextPrimary
fun dividerColor() = DividerColor
fun infoTextColor() = TextSecondary
fun appBarActionColor() = PrimaryColor
fun itemTextStyle() = BodyStyle
fun infoTextStyle() = CaptionTextStyle
fun appBarActionTextStyle() = LabelTextStyle
