/*
 * Provides load-state placeholders: a centred spinner for loading, plus empty and error views that
 * share one private layout of a coloured 48dp circle above a grey message. Empty and error differ
 * only in the circle's colour and their text.
 */
package widget

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.foundation.background
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.R
import theme.BodyStyle
import theme.DividerColor
import theme.PrimaryColor
import theme.TextSecondary
import theme.TextWarning

/** A spinner centred in the given space while a page or action loads. */
@Composable
fun LoadingView(modifier: Modifier = Modifier) {
    Box(modifier, contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = PrimaryColor)
    }
}

/** Shown where a list has nothing to show. */
@Composable
fun EmptyView(modifier: Modifier = Modifier, text: String = stringResource(R.string.common_no_data)) {
    // The default text is read from resources when no text is passed, so callers may give their
    // own message; the circle stays DividerColor either way.
    MessageView(modifier, DividerColor, text)
}

/** Shown where a page failed to load. */
@Composable
fun LoadErrorView(modifier: Modifier = Modifier) {
    // Unlike EmptyView, the message here is fixed and cannot be replaced by the caller.
    MessageView(modifier, TextWarning, stringResource(R.string.common_load_failed))
}

/**
 * Content stacks from the top and is centred horizontally; the given modifier decides how much
 * space it takes.
 */
@Composable
private fun MessageView(modifier: Modifier, mark: Color, text: String) {
    Column(
        modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // The circle is a plain coloured disc with no icon, so its colour alone tells empty from
        // error.
        Box(Modifier.size(48.dp).clip(CircleShape).background(mark))
        Text(text, style = BodyStyle.copy(color = TextSecondary), modifier = Modifier.padding(top = 12.dp))
    }
}
