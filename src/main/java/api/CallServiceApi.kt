/*
 * Declares Retrofit calls for a shop's calls for service: list one page of calls, mark one record
 * or a batch of records, and ask whether the feature is enabled. Every call is a POST, and scalar
 * arguments go in the URL query rather than the body.
 */
package api

import com.fensaren.data.manage.model.CallServiceListItemModel
import com.fensaren.data.model.ItemListModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

@JvmSuppressWildcards
interface CallServiceApi {
    /** One page of calls for service; service_status "unhandled" or "handled". */
    @POST("callService/getCallServiceList")
    suspend fun getCallServiceList(
        @Query("shop_id") shopId: String,
        @Query("service_status") serviceStatus: String,
        @Query("page_num") pageNum: Int,
        @Query("page_size") pageSize: Int,
    ): BaseModel<ItemListModel<CallServiceListItemModel>>

    @POST("callService/updateRecordStatus")
    suspend fun updateRecordStatus(
        @Query("shop_id") shopId: String,
        @Query("record_id") recordId: String,
    ): BaseModel<Any?>

    /**
     * The body map's keys are built by the caller; the answer carries no typed data.
     */
    @POST("callService/batchHandleRecords")
    suspend fun batchHandleRecords(@Body params: Map<String, Any?>): BaseModel<Any?>

    @POST("callService/isCallServiceEnabled")
    suspend fun isCallServiceEnabled(@Query("shop_id") shopId: String): BaseModel<Boolean>
}
