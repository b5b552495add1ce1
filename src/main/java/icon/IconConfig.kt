package icon

import androidx.compose.ui.graphics.Brush
import theme.PrimaryColor

/** The fill of the floating entries' round icons. */
object IconConfig {
    fun gradient() = Brush.verticalGradient(listOf(PrimaryColor.copy(alpha = 0.75f), PrimaryColor))
}
