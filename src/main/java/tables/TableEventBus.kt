package tables

import com.fensaren.phone_common.table.model.TableBadgeEventModel
import kotlinx.coroutines.flow.MutableSharedFlow

/** Table changes pushed by the backend: a badge on one table (a model) or a full refresh (null). */
object TableEventBus {
    val events = MutableSharedFlow<TableBadgeEventModel?>(extraBufferCapacity = 16)

    suspend fun emitTableBadge(event: TableBadgeEventModel) = events.emit(event)

    suspend fun emitTableRefresh() = events.emit(null)
}
