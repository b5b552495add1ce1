package theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable

/** The app's Material theme: the blue accent on light surfaces. */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colors = lightColors(primary = PrimaryColor, secondary = PrimaryColor, background = PageBackground),
        content = content,
    )
}

object AppTheme {
    fun bodyTextStyle() = BodyStyle
}
