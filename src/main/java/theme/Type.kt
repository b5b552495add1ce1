/*
 * Defines the base text styles: size and weight set the hierarchy, and colour comes from the
 * palette, except ButtonTextStyle, which leaves colour to the button.
 */
package theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

val TitleStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = TextPrimary)
val BodyStyle = TextStyle(fontSize = 14.sp, color = TextPrimary)
val CaptionTextStyle = TextStyle(fontSize = 12.sp, color = TextSecondary)
val LabelTextStyle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium, color = TextPrimary)
val TagTextStyle = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium, color = TextPrimary)
val ButtonTextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
/**
 * These are aliases of the same BodyStyle object, so a change to BodyStyle changes them too.
 */
val BodyTextStyle = BodyStyle
val StatisticTextStyle = BodyStyle
