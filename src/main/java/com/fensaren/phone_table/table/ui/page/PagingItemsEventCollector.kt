/*
 * Applies events from the view model's event flow to the loaded paging items. A full-list event
 * reloads every page. A single-table event copies fields from the event data into the matching
 * already-loaded item, in place.
 */
package com.fensaren.phone_table.table.ui.page

import androidx.paging.compose.LazyPagingItems
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.phone_common.model.EventModel
import kotlinx.coroutines.flow.FlowCollector

class PagingItemsEventCollector(
    private val items: LazyPagingItems<TableListItemModel>?,
) : FlowCollector<EventModel<Any>?> {
    override suspend fun emit(value: EventModel<Any>?) {
        // Null events and any other event names are ignored.
        value ?: return
        when (value.event) {
            "refresh_table_list" -> items?.refresh()
            "refresh_table_by_id" -> {
                // Precondition: this event must carry a TableListItemModel, or the cast throws.
                val data = value.data as TableListItemModel
                // Only items already in the loaded snapshot can match. If no item has the same
                // table_id, nothing changes, and no reload is started.
                items?.itemSnapshotList
                    ?.find { item ->
                        item?.table_id == data.table_id
                    }?.also { found ->
                        found.table_id = data.table_id
                        found.shop_id = data.shop_id
                        found.table_num = data.table_num
                        found.status = data.status
                        found.use_duration = data.use_duration
                        found.order_ids = data.order_ids
                        found.table_order_amount = data.table_order_amount
                        found.unpaid_amount = data.unpaid_amount
                    }
            }
        }
    }
}
