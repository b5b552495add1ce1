/*
 * Feeds Paging with call-service records. Each load fetches one numbered page, and a bad code or a
 * thrown exception becomes a load error.
 */
package com.fensaren.data.manage.data_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import api.CallServiceApi
import com.fensaren.data.manage.model.CallServiceListItemModel
import com.fensaren.project_common.net.CommonApiException

/** Pages of calls for service (page_num from 1). */
class CallServiceListPagingSource(
    private val callServiceApi: CallServiceApi,
    private val shopId: String,
    private val serviceStatus: String,
    private val pageSize: Int,
) : PagingSource<Int, CallServiceListItemModel>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, CallServiceListItemModel> {
        val page = params.key ?: 1
        return try {
            val response = callServiceApi.getCallServiceList(shopId, serviceStatus, page, pageSize)
            if (response.code != 0) return LoadResult.Error(CommonApiException(response.msg))
            val items = response.data?.items.orEmpty()
            // A short page ends paging. With pageSize 20, 12 items give nextKey null, while
            // exactly 20 items ask for one more page, which may come back empty.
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
    override fun getRefreshKey(state: PagingState<Int, CallServiceListItemModel>): Int? = null
}
