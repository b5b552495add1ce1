/*
 * Decides what tapping a table card does: it navigates through OrderNavigator or hands the table
 * ID to the view model.
 */
package com.fensaren.phone_table.table.ui.page

import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.phone_table.table.model.TableBadgeModel
import com.fensaren.phone_table.table.model.clear
import com.fensaren.phone_table.table.view_model.TableViewModel
import navigation.OrderNavigator

// 桌台卡片点击：空桌开台，有订单时打开订单详情，否则交给 ViewModel 处理
class TableGridItemClick(
    private val model: TableListItemModel,
    private val viewModel: TableViewModel,
    private val badge: TableBadgeModel?,
) : () -> Unit {
    override fun invoke() {
        when {
            // Status is checked first, so an empty table opens ordering even if it still lists
            // order IDs.
            model.status == "empty" ->
                OrderNavigator.startOrdering(
                    tableId = model.table_id,
                    tableNum = model.table_num,
                )

            model.order_ids.isNullOrEmpty().not() -> {
                // Example: order_ids [12, 15] become "12, 15" with the default joinToString
                // separator.
                val ids = model.order_ids!!.joinToString()
                // New order IDs come from the badge map keyed by table_id, and are null when the
                // table has no badge.
                val newOrderIds = viewModel.badges()[model.table_id]?.orderIdList
                OrderNavigator.openOrderDetail(ids, newOrderIds)
                // The badge is cleared only in this branch, after its orders are opened.
                badge?.clear()
            }

            else -> viewModel.onTableWithoutOrderClick(model.table_id)
        }
    }
}
