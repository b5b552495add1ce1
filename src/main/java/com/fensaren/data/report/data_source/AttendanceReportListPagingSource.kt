/*
 * Serves attendance rows to Paging: each load adds page_no and page_size to queryParams, calls the
 * report API, and turns a non-zero code or any exception into an error.
 */
package com.fensaren.data.report.data_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import api.ReportApi
import com.fensaren.data.report.model.AttendanceListItemModel
import com.fensaren.project_common.net.CommonApiException

/** Pages of staff attendance (page_no from 1) for the filters in queryParams. */
class AttendanceReportListPagingSource(
    private val reportApi: ReportApi,
    private val queryParams: Map<String, Any>,
    private val pageSize: Int,
) : PagingSource<Int, AttendanceListItemModel>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, AttendanceListItemModel> {
        val page = params.key ?: 1
        val request = queryParams + mapOf("page_no" to page, "page_size" to pageSize)
        return try {
            val response = reportApi.getAttendanceReportList(request)
            if (response.code != 0) return LoadResult.Error(CommonApiException(response.msg))
            val items = response.data?.items.orEmpty()
            // Page 1 has no previous key; fewer rows than pageSize ends the list, so pageSize 20
            // with a full 20 rows asks for one more page, which may come back empty.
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
     * A null refresh key gives load a null key, so a refresh starts again at page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, AttendanceListItemModel>): Int? = null
}
