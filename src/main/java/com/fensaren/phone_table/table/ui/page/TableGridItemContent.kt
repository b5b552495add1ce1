/*
 * Renders one grid cell. It looks up the paging item at the index and that table's badge by
 * table_id, then draws the card inside a badge that shows the badge count.
 */
package com.fensaren.phone_table.table.ui.page

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.phone_table.table.model.clear
import com.fensaren.phone_table.table.view_model.TableViewModel
import components.TableCardBadge

// 网格中的单个桌台项
class TableGridItemContent(
    private val items: LazyPagingItems<TableListItemModel>,
    private val viewModel: TableViewModel,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // Precondition: the item at this index must be loaded, because a null placeholder makes
        // this line throw.
        val model = items[index]!!
        val badge = viewModel.badges()[model.table_id]

        // 空桌或没有订单时清除角标
        if (model.status == "empty" || model.order_ids.isNullOrEmpty()) {
            // This runs during composition, so the badge is cleared again on each recomposition
            // while the condition holds.
            badge?.clear()
        }

        TableCardBadge(
            badgeCount = badge?.count?.value ?: 0,
            offsetX = 8.dp,
            offsetY = (-8).dp,
            content = {
                TableGridItemCard(model = model, viewModel = viewModel, badge = badge).invoke()
            },
        )
    }
}
