package widget

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.fensaren.phone_common.R
import modifiers.appClickable
import theme.BodyStyle
import theme.PrimaryColor

/**
 * The last row of a paged list: a spinner while the next page loads, a retry text when it failed,
 * and endContent once every page is loaded.
 */
@Composable
fun PagingFooter(
    items: LazyPagingItems<*>?,
    loadingContent: @Composable () -> Unit = { LoadingView() },
    endContent: @Composable () -> Unit = {},
) {
    val append = items?.loadState?.append ?: return
    Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
        when {
            append is LoadState.Loading -> loadingContent()
            append is LoadState.Error -> Text(
                stringResource(R.string.common_load_failed_retry),
                style = BodyStyle.copy(color = PrimaryColor),
                modifier = Modifier.appClickable { items.retry() },
            )
            append.endOfPaginationReached -> endContent()
        }
    }
}
