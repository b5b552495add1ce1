/*
 * Renders one table card from the model's status, duration, number and unpaid amount. Its click
 * goes to a TableGridItemClick holding the same model, view model and badge, so that tapping the
 * card can clear that badge.
 */
package com.fensaren.phone_table.table.ui.page

import androidx.compose.runtime.Composable
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.phone_table.table.model.TableBadgeModel
import com.fensaren.phone_table.table.view_model.TableViewModel
import components.BusinessTableCardItem

// 角标内显示的桌台卡片
class TableGridItemCard(
    private val model: TableListItemModel,
    private val viewModel: TableViewModel,
    private val badge: TableBadgeModel?,
) {
    @Composable
    operator fun invoke() {
        BusinessTableCardItem(
            status = model.status,
            useDuration = model.use_duration,
            tableNum = model.table_num,
            unpaid_amount = model.unpaid_amount,
            onClick = TableGridItemClick(model, viewModel, badge),
        )
    }
}
