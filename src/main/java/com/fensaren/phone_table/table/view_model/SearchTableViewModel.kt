/*
 * Holds the state for moving an order to another table. The screen first sets the order id, table
 * number and table id; loadData then reads the shop id and runs the first search. Each keyword
 * change runs another search, and moveTo asks the repository to change the order's table and
 * reports the outcome through eventFlow. The lists and values are Compose state, so the page
 * redraws as they change.
 */
package com.fensaren.phone_table.table.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import sync.OrderSync

/** Moves an order to another table: searches the free tables by number and moves the order to one. */
@HiltViewModel
class SearchTableViewModel @Inject constructor(
    private val tableRepository: TableRepository,
    private val userRepository: UserRepository,
) : ViewModel() {
    /**
     * orderId and tableId should be set before loadData and moveTo; until then they are empty
     * strings and are passed to the repository as such.
     */
    private var orderId = ""
    private var tableId = ""
    private var shopId = ""
    val tableNumber = mutableStateOf("")
    val keyword = mutableStateOf("")
    val loadState = mutableStateOf(LoadState.NoLoading)
    val tables = mutableStateListOf<TableListItemModel>()
    /**
     * extraBufferCapacity 4 lets emit return at once while up to four events wait for a slow
     * collector; with no collector the events are dropped.
     */
    private val events = MutableSharedFlow<EventModel<String>?>(extraBufferCapacity = 4)

    fun setOrderId(id: String) { orderId = id }
    fun setTableNumber(number: String) { tableNumber.value = number }
    fun setTableId(id: String) { tableId = id }
    fun eventFlow(): Flow<EventModel<String>?> = events

    fun loadData() {
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            // With no user info, shopId becomes an empty string and the search still runs with it.
            shopId = userRepository.getUserInfo()?.user?.shopId.orEmpty()
            search()
        }
    }

    fun onKeywordChanged(text: String) {
        keyword.value = text
        // Each change launches its own search without setting Loading, so the current list stays
        // on screen until a result replaces it.
        viewModelScope.launch { search() }
    }

    /** The order's own table is left out; a busy table can't take it. */
    private suspend fun search() {
        // One unpaged request for tables with status "empty" and the current keyword; on failure
        // loadState becomes Error and the list keeps its earlier contents.
        tableRepository.getTableListNoPaging(shopId, status = "empty", keyword = keyword.value)
            .onSuccess { page ->
                tables.clear()
                // With tableId "T2" and free tables T1, T2 and T3, the list becomes T1 and T3; a
                // null item list gives an empty list.
                tables.addAll(page.items.orEmpty().filter { it.table_id != tableId })
                loadState.value = LoadState.Completed
            }
            .onFailure { loadState.value = LoadState.Error }
    }

    fun moveTo(table: TableListItemModel) {
        viewModelScope.launch {
            // On failure a "toast" event carries the exception message, which can be null; on
            // success the sync call runs before "move_table_success" is emitted.
            tableRepository.changeOrderTable(shopId, orderId, table.table_id)
                .onSuccess {
                    OrderSync.syncTableOrders()
                    events.emit(EventModel("move_table_success"))
                }
                .onFailure { events.emit(EventModel("toast", it.message)) }
        }
    }
}
