// Stands in for paging-compose's items / itemsIndexed over LazyPagingItems, which the served
// paging-compose (3.4.0 and 3.5.0) no longer has: one list item per loaded or placeholder row.
package androidx.paging.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable

fun <T : Any> LazyListScope.items(items: LazyPagingItems<T>, itemContent: @Composable LazyItemScope.(T?) -> Unit) {
    items(count = items.itemCount) { index -> itemContent(items[index]) }
}

fun <T : Any> LazyListScope.itemsIndexed(items: LazyPagingItems<T>, itemContent: @Composable LazyItemScope.(Int, T?) -> Unit) {
    items(count = items.itemCount) { index -> itemContent(index, items[index]) }
}
