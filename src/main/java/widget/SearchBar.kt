/*
 * Draws a rounded 40dp search field: a hint under the text field while the text is empty, and a
 * clear text at the end while it is not. The caller owns the text, passing it in and getting each
 * edit through onTextChange. By default, clearing just sends an empty string through that same
 * callback.
 */
package widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.R
import modifiers.appClickable
import theme.BackgroundTertiary
import theme.BodyStyle
import theme.CardShape
import theme.PrimaryColor
import theme.TextHintColor

/** A one-line search field with a hint while empty and a clear action while not. */
@Composable
fun SearchBar(text: String, onTextChange: (String) -> Unit, onClear: () -> Unit = { onTextChange("") }) {
    // Outer padding comes before the clip and background, so the grey shape sits inset by 16dp and
    // 8dp, and the inner 12dp keeps the text off its edges.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).height(40.dp)
            .clip(CardShape).background(BackgroundTertiary).padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.weight(1f)) {
            // The hint is drawn first in the Box, so the field drawn after it sits on top; the
            // hint goes as soon as the text is non-empty.
            if (text.isEmpty()) Text(stringResource(R.string.common_search), style = BodyStyle.copy(color = TextHintColor))
            BasicTextField(
                value = text,
                onValueChange = onTextChange,
                singleLine = true,
                textStyle = BodyStyle,
                cursorBrush = SolidColor(PrimaryColor),
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // The clear text shows only for non-empty text, and tapping it calls onClear rather than
        // onTextChange directly.
        if (text.isNotEmpty()) {
            Text(
                stringResource(R.string.common_clear),
                style = BodyStyle.copy(color = PrimaryColor),
                modifier = Modifier.padding(start = 8.dp).appClickable(onClear),
            )
        }
    }
}
