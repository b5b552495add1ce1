/*
 * Fills the lazy grid with one cell per paging item count. Each cell is drawn by a new
 * TableGridItemContent for its index.
 */
package com.fensaren.phone_table.table.ui.page

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.paging.compose.LazyPagingItems
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.phone_table.table.view_model.TableViewModel

class TableGridContent(
    private val items: LazyPagingItems<TableListItemModel>,
    private val viewModel: TableViewModel,
) : (LazyGridScope) -> Unit {
    override fun invoke(
        scope: LazyGridScope,
    ) {
        // The count includes every position paging reports, and each cell looks up its own item by
        // index.
        scope.items(items.itemCount) { index ->
            TableGridItemContent(items = items, viewModel = viewModel).invoke(this, index)
        }
    }
}
