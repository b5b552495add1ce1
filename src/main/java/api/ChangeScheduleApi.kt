/*
 * Declares Retrofit calls for shift changes: read the current or ongoing shift, get a shift's
 * print detail and dish statistics, start a change, end a shift and cloud-print its detail. Calls
 * that take a Map body leave the choice of keys to the caller. Calls typed BaseModel<Any> return
 * no data that the caller can use, only the wrapper.
 */
package api

import com.fensaren.data.change_schedule.model.OngoingShiftModel
import com.fensaren.data.change_schedule.model.PrintShiftDetailModel
import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.data.change_schedule.model.ShiftInfoModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

@JvmSuppressWildcards
interface ChangeScheduleApi {
    @POST("changeSchedule/fetchCurrentShift")
    suspend fun fetchCurrentShift(@Body params: Map<String, Any?>): BaseModel<ShiftInfoModel>

    @POST("changeSchedule/getOngoingShift")
    suspend fun getOngoingShift(@Query("shop_id") shopId: String): BaseModel<OngoingShiftModel>

    /**
     * Takes a shift id, not a shop id, so the caller must already hold a shift, for example from
     * getOngoingShift.
     */
    @POST("changeSchedule/getShiftPrintDetail")
    suspend fun getShiftPrintDetail(@Query("shift_id") shiftId: String): BaseModel<PrintShiftDetailModel>

    @POST("changeSchedule/dishesStatistics")
    suspend fun dishesStatistics(@Body params: Map<String, Any?>): BaseModel<BaseListModel<ProductSkuModel>>

    @POST("changeSchedule/shiftEnd")
    suspend fun shiftEnd(@Body params: Map<String, Any?>): BaseModel<Any>

    @POST("changeSchedule/startChangeSchedule")
    suspend fun startChangeSchedule(@Body params: Map<String, Any?>): BaseModel<Any>

    @POST("changeSchedule/cloudPrintShiftDetail")
    suspend fun cloudPrintShiftDetail(@Body params: Map<String, Any?>): BaseModel<Any>
}
