/*
 * Loads tables for Jetpack Paging one page at a time: each load copies the fixed query map, adds
 * page number, size and optional table number, calls the table list endpoint and turns the answer
 * into a page or an error.
 */
package com.fensaren.data.table.data_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import api.TableApi
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.project_common.net.CommonApiException

/** Pages of tables (page_num from 1); a non-blank keyword is sent as table_num. */
class TableListPagingSource(
    private val tableApi: TableApi,
    private val queryParams: Map<String, Any?>,
    private val pageSize: Int,
    private val keyword: String?,
) : PagingSource<Int, TableListItemModel>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, TableListItemModel> {
        val page = params.key ?: 1
        val request = queryParams.toMutableMap()
        request["page_num"] = page
        request["page_size"] = pageSize
        if (!keyword.isNullOrBlank()) request["table_num"] = keyword
        return try {
            val response = tableApi.getTableListNoPaging(request)
            // A non-zero code becomes an error carrying the backend's message, not an empty page.
            if (response.code != 0) return LoadResult.Error(CommonApiException(response.msg))
            val items = response.data?.items.orEmpty()
            // A short page ends paging: with pageSize 20, 20 items ask for page + 1 and 13 items
            // stop, so a full last page costs one more load that comes back empty.
            LoadResult.Page(
                data = items,
                prevKey = if (page == 1) null else page - 1,
                nextKey = if (items.size < pageSize) null else page + 1,
            )
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }

    /**
     * Null makes every refresh start again from page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, TableListItemModel>): Int? = null
}
