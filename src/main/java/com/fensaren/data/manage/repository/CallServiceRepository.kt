/*
 * Exposes call-service records as a paged flow and as one-shot backend results. Each one-shot
 * method goes through call, so it runs on the IO dispatcher and a failed request comes back as a
 * failed Result.
 */
package com.fensaren.data.manage.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import api.CallServiceApi
import com.fensaren.data.call
import com.fensaren.data.done
import com.fensaren.data.manage.data_source.CallServiceListPagingSource
import com.fensaren.data.manage.model.CallServiceListItemModel
import com.fensaren.data.result
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/** Calls for service from the tables (a guest asking for a waiter). */
@Singleton
class CallServiceRepository @Inject constructor(private val callServiceApi: CallServiceApi) {

    /**
     * The source sends its own size of 20 to the API rather than params.loadSize, so its
     * short-page test depends on that 20. The factory makes a fresh source for each refresh.
     */
    fun getCallServiceList(shopId: String, serviceStatus: String): Flow<PagingData<CallServiceListItemModel>> =
        Pager(
            config = PagingConfig(pageSize = 20),
            pagingSourceFactory = { CallServiceListPagingSource(callServiceApi, shopId, serviceStatus, 20) }
        ).flow

    /** Marks one call as handled. */
    suspend fun updateRecordStatus(shopId: String, recordId: String): Result<Unit> =
        call { callServiceApi.updateRecordStatus(shopId, recordId) }.done()

    /**
     * Sends every id in one body under record_id_list; only the code is checked.
     */
    suspend fun batchHandleRecords(shopId: String, recordIdList: List<String>): Result<Unit> =
        call { callServiceApi.batchHandleRecords(mapOf("shop_id" to shopId, "record_id_list" to recordIdList)) }.done()

    /**
     * result needs data, so code 0 with no boolean still fails.
     */
    suspend fun isCallServiceEnabled(shopId: String): Result<Boolean> =
        call { callServiceApi.isCallServiceEnabled(shopId) }.result()
}
