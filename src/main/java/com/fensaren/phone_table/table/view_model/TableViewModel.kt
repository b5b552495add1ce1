/*
 * Backs the table grid. init starts the first load and two collectors: one turns table events into
 * per-table badges and single-table refreshes, and the other reloads everything on
 * "refresh_table_page". loadTables resolves the shop, fills the group choices of the filter bar
 * and builds a paged flow, while filter and keyword changes rebuild that flow for the same shop.
 * Changes the screen must act on, a full list refresh or one refreshed table, go out through
 * eventFlow.
 */
package com.fensaren.phone_table.table.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_table.table.model.FilterBarItemModel
import com.fensaren.phone_table.table.model.TableBadgeModel
import com.fensaren.phone_table.table.model.TablePageFilterBarStateModel
import dagger.hilt.android.lifecycle.HiltViewModel
import event.EventBus
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import tables.TableEventBus

/**
 * The table grid: the shop's tables paged by the filter bar (status, group) and the searched
 * number, and a badge per table counting the new orders pushed for it.
 */
@HiltViewModel
class TableViewModel @Inject constructor(
    private val tableRepository: TableRepository,
    private val userRepository: UserRepository,
) : ViewModel() {
    private val loadState = mutableStateOf(LoadState.NoLoading)
    private val filterBarState = TablePageFilterBarStateModel()
    private val keyword = mutableStateOf("")
    /**
     * Null until the first pageTables; each rebuild swaps in a new flow, cached in viewModelScope
     * so collectors share its loaded pages.
     */
    private val pagingData = mutableStateOf<Flow<PagingData<TableListItemModel>>?>(null)
    /**
     * Keyed by table_id; an entry is created on the first event for a table and grows with each
     * later one.
     */
    private val badges = mutableStateMapOf<String, TableBadgeModel>()
    private val orderCompleted = mutableStateOf(false)
    /**
     * extraBufferCapacity 16 lets emit return at once while up to sixteen events wait for a slow
     * collector; with no collector the events are dropped.
     */
    private val events = MutableSharedFlow<EventModel<Any>?>(extraBufferCapacity = 16)
    /**
     * Empty until loadTables finds a user; pageTables and refreshTable use whatever value it holds
     * at that moment.
     */
    private var shopId = ""

    init {
        loadTables()
        viewModelScope.launch {
            // A null event asks for a full list refresh; any other event counts as one new order
            // for its table and refreshes only that table.
            TableEventBus.events.collect { event ->
                if (event == null) {
                    events.emit(EventModel("refresh_table_list"))
                } else {
                    // Two events for table A with biz ids o1 and o2 leave its badge with count 2
                    // and orderIdList [o1, o2].
                    val badge = badges.getOrPut(event.table_id) { TableBadgeModel() }
                    badge.count.value += 1
                    badge.orderIdList = badge.orderIdList.orEmpty() + event.biz_id
                    refreshTable(event.table_id)
                }
            }
        }
        viewModelScope.launch {
            // Other events on this bus are ignored; this one reruns the whole load, groups
            // included.
            EventBus.events().collect { if (it?.event == "refresh_table_page") loadTables() }
        }
    }

    fun loadState(): State<LoadState> = loadState
    fun filterBarState() = filterBarState
    fun keyword(): State<String> = keyword
    fun pagingData() = pagingData.value
    fun badges(): Map<String, TableBadgeModel> = badges
    fun orderCompleted(): MutableState<Boolean> = orderCompleted
    fun eventFlow(): Flow<EventModel<Any>?> = events

    /** Reads the shop and its table groups, then pages the tables from the first. */
    fun loadTables() {
        // Reset before the coroutine starts, so a reload clears the completed-order state at once.
        orderCompleted.value = false
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            val user = userRepository.getUserInfo()?.user
            // Without a user the load stops at Error, and shopId, the filter groups and the paged
            // flow keep their earlier values.
            if (user == null) {
                loadState.value = LoadState.Error
                return@launch
            }
            shopId = user.shopId
            // A failed group request is ignored, and the tables are still paged with the existing
            // filter state.
            tableRepository.getTableFilterGroupList(shopId).onSuccess { groups ->
                filterBarState.setGroupDataList(groups.map { FilterBarItemModel(it.name.orEmpty(), it.group_id) })
            }
            pageTables()
            // Completed is set as soon as the flow is built, not when its first page arrives;
            // pages load as the screen collects the flow.
            loadState.value = LoadState.Completed
        }
    }

    fun onFilterChanged(state: TablePageFilterBarStateModel) = pageTables()

    fun onKeywordChanged(text: String) {
        keyword.value = text
        pageTables()
    }

    /** A table shown busy without an order: its order was completed meanwhile. */
    fun onTableWithoutOrderClick(tableId: String) {
        // The flag is set before the refresh, so the screen can react at once while the table's
        // fresh data is fetched.
        orderCompleted.value = true
        refreshTable(tableId)
    }

    fun clearOrder() {
        orderCompleted.value = false
    }

    private fun pageTables() {
        // Example: status "x" and group "g1" give shop_id, need_table_order_amount true, status
        // ["x"] and group_ids ["g1"]; an empty status or group leaves its key out of the query.
        val query = mutableMapOf<String, Any?>("shop_id" to shopId, "need_table_order_amount" to true)
        filterBarState.status.takeIf { it.isNotEmpty() }?.let { query["status"] = listOf(it) }
        filterBarState.groupId.takeIf { it.isNotEmpty() }?.let { query["group_ids"] = listOf(it) }
        pagingData.value = tableRepository.getPagedTableList(query, keyword.value).cachedIn(viewModelScope)
    }

    private fun refreshTable(tableId: String) {
        viewModelScope.launch {
            // Fetches just this table, unpaged; only the first item is sent as
            // "refresh_table_by_id", and a failure or an empty page sends nothing.
            tableRepository.getTableListNoPaging(shopId, tableids = listOf(tableId)).onSuccess { page ->
                page.items?.firstOrNull()?.let { events.emit(EventModel("refresh_table_by_id", it)) }
            }
        }
    }
}
