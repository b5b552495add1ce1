/*
 * Picks what a page shows from its LoadState; every view except the content fills the space it is
 * given, and the content lambda runs only when loading has completed.
 */
package loadstate

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.model.LoadState
import widget.EmptyView
import widget.LoadErrorView
import widget.LoadingView

/** A page by its load state: spinner, content, empty or error view; nothing before loading. */
@Composable
fun LoadStateContent(state: LoadState, onContent: @Composable () -> Unit) {
    val full = Modifier.fillMaxSize()
    when (state) {
        LoadState.Loading -> LoadingView(full)
        LoadState.Completed -> onContent()
        // Empty and error views start 50 dp down, while the spinner does not.
        LoadState.Empty -> EmptyView(full.padding(top = 50.dp))
        LoadState.Error -> LoadErrorView(full.padding(top = 50.dp))
        LoadState.NoLoading, LoadState.Idle -> {}
    }
}
