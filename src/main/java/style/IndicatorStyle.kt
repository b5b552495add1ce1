package style

import androidx.compose.ui.graphics.Color
import theme.PrimaryColor
import theme.TextSecondary

/** Colours of an Indicator, selected and not. */
class IndicatorStyle(val selectedColor: Color, val color: Color) {
    companion object {
        fun standard() = IndicatorStyle(selectedColor = PrimaryColor, color = TextSecondary)
    }
}
