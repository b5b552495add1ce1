package topbar

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.fensaren.phone_common.R
import widget.CommonAppBar

/** Top bars of the pages that only show a title and go back by closing their activity. */
object TopBars {
    val languageTopBar: @Composable () -> Unit = { closingTopBar(stringResource(R.string.manage_language)) }
}

@Composable
internal fun closingTopBar(title: String) {
    val activity = LocalContext.current as? Activity
    CommonAppBar(text = title, onBack = { activity?.finish() })
}
