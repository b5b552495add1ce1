/*
 * Serves an order list to Paging: each load adds page_num and page_size to the fixed params, calls
 * fetch, and turns a non-zero code or an exception into an error.
 */
package com.fensaren.data.order.data_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.data.model.ItemListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.CommonApiException

/** Pages of an order list (page_num from 1), each fetched by [fetch] with the query params and paging. */
class OrderListPagingSource<T : Any>(
    private val params: Map<String, Any?>,
    private val pageSize: Int,
    private val fetch: suspend (Map<String, Any?>) -> BaseModel<ItemListModel<T>>,
) : PagingSource<Int, T>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
        val page = params.key ?: 1
        return try {
            val response = fetch(this.params + mapOf("page_num" to page, "page_size" to pageSize))
            if (response.code != 0) return LoadResult.Error(CommonApiException(response.msg))
            val items = response.data?.items.orEmpty()
            // A page shorter than pageSize ends the list: with pageSize 20, 12 items give no next
            // key, while a full 20 asks for page + 1.
            LoadResult.Page(items, if (page == 1) null else page - 1, if (items.size < pageSize) null else page + 1)
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }

    /**
     * A null refresh key gives load a null key, so a refresh starts again at page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, T>): Int? = null
}
