/*
 * Builds request maps for the report endpoints of ReportApi and hands back each reply as either a
 * BaseModel or a Kotlin Result, in two families. The BaseModel methods send shop ids as an Int
 * list under shop_id_list and handle the failure themselves. The Result methods send shop ids as
 * nullable strings under shop_ids or shop_id and go through the shared call helper. Most of the
 * Result methods accept a reply only when its code is 0. Attendance rows are paged by
 * AttendanceReportListPagingSource behind a Pager flow, and the last chosen print types are kept
 * with SpUtils under one key that the save and get methods share.
 */
package com.fensaren.data.report.repository

import api.ReportApi
import session.SessionManager
import com.fensaren.data.report.model.DishDetailReportModel
import com.fensaren.data.report.model.InStoreCompletedOrderSummary
import com.fensaren.data.report.model.InStoreOngoingSummary
import com.fensaren.data.report.model.OnlineCompletedOrderSummary
import com.fensaren.data.report.model.OnlineOngoingSummary
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import android.content.Context
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.fensaren.data.call
import com.fensaren.data.done
import com.fensaren.data.report.data_source.AttendanceReportListPagingSource
import com.fensaren.data.report.exception.ReportSendEmailLimitSameTimeException
import com.fensaren.data.report.model.AttendanceListItemModel
import com.fensaren.data.report.model.DishCategoryModel
import com.fensaren.data.report.model.InStoreOrderDetailModel
import com.fensaren.data.report.model.MultiEmailSendSettingModel
import com.fensaren.data.report.model.ReportPrintDataModel
import com.fensaren.data.report.model.ReportPushConfigModel
import com.fensaren.data.report.model.ShopOrderDetailReportModel
import com.fensaren.data.report.model.ShopReportSettingModel
import com.fensaren.data.report.model.TopDishDetailReportModel
import com.fensaren.project_common.net.CommonApiException
import preferences.SpUtils
import kotlinx.coroutines.flow.Flow
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Wraps the report endpoints. Every call runs its request on Dispatchers.IO, so callers may call
 * from the main thread. The methods returning BaseModel never rethrow: any failure becomes an error
 * BaseModel, so callers must inspect the result rather than catch exceptions. The methods returning
 * Result report any failure case as CommonApiException.
 */
@Singleton
class ReportRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    internal val reportApi: ReportApi,
) {

    /**
     * 产品销售明细报表接口
     *
     * @param startTime 开始时间，时间戳（毫秒或秒，按后端要求）
     * @param endTime 结束时间，时间戳
     * @param shopIdList 门店 ID 列表
     * @param orderType 订单类型 in-堂食，out-外卖
     * @param paymentType 可选，支付类型
     * @param reportType 报表类型，0-面对面收银，1-在线收银
     */
    suspend fun getDishDetailReport(
        startTime: Long,
        endTime: Long,
        shopIdList: List<Int>,
        orderType: String,
        paymentType: List<Int>? = null,
        reportType: Int,
    ): BaseModel<DishDetailReportModel> {
        // buildMap holds only non-null values here, so the optional payment filter is either
        // absent or a non-empty list, never null; the map is built before switching threads, so
        // only the request itself runs on the IO dispatcher.
        val params = buildMap {
            this["start_time"] = startTime
            this["end_time"] = endTime
            this["shop_id_list"] = shopIdList
            this["order_type"] = orderType
            // 仅在 paymentType 非空且非空列表时添加参数
            if (!paymentType.isNullOrEmpty()) {
                this["payment_type"] = paymentType
            }
            // The report kind goes under the key type, not report_type, e.g. reportType 1 sends
            // type=1.
            this["type"] = reportType
        }
        return withContext(Dispatchers.IO) {
            try {
                // The ReportApi reply is returned as is, so a reply with a non-zero business code
                // still reaches the caller as a normal BaseModel and must be checked there.
                reportApi.getDishDetailReport(params)
            } catch (e: Throwable) {
                // Catching Throwable also catches coroutine cancellation, so a cancelled call ends
                // here and returns an error model rather than propagating the cancellation.
                e.printStackTrace()
                // Only an HTTP 401 notifies SessionManager, and the error response is still returned
                // afterwards. Network, parsing and other HTTP failures only produce the error
                // response.
                if (e is HttpException && e.code() == ApiException.UNAUTHORIZED ){
                    SessionManager.onUnauthorized()
                }
                // fromThrowable classifies the exception and toResponse turns it into the error
                // BaseModel that replaces the server reply as this method's result.
                ApiException.fromThrowable(e).toResponse()
            }
        }
    }

    /**
     * 面对面收银-累计类报表接口
     *
     * @param startTime 开始时间，时间戳（毫秒或秒，按后端要求）
     * @param endTime 结束时间，时间戳
     * @param shopIds 门店 ID 列表
     */
    @JvmName("inStoreCompletedOrderSummaryOfShopIdList")
    suspend fun inStoreCompletedOrderSummary(
        startTime: Long,
        endTime: Long,
        shopIds: List<Int>,
    ): BaseModel<InStoreCompletedOrderSummary> {
        // Same request and error path as getDishDetailReport, with a fixed three-key map and no
        // optional fields.
        return withContext(Dispatchers.IO) {
            try {
                // This is getInStoreCompletedOrderSummary, a different ReportApi method from the
                // inStoreCompletedOrderSummary used by the Result overload further down.
                reportApi.getInStoreCompletedOrderSummary(
                    mapOf(
                        "start_time" to startTime,
                        "end_time" to endTime,
                        "shop_id_list" to shopIds
                    )
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                // An HTTP 401 calls SessionManager.onUnauthorized first; the error model is still
                // built and returned afterwards, as in getDishDetailReport.
                if (e is HttpException && e.code() == ApiException.UNAUTHORIZED ){
                    SessionManager.onUnauthorized()
                }
                ApiException.fromThrowable(e).toResponse()
            }
        }
    }

    /**
     * 面对面收银-实时类报表接口
     *
     * @param startTime 开始时间，时间戳（毫秒或秒，按后端要求）
     * @param endTime 结束时间，时间戳
     * @param shopIds 门店 ID 列表
     */
    @JvmName("inStoreOngoingOrderSummaryOfShopIdList")
    suspend fun inStoreOngoingOrderSummary(
        startTime: Long,
        endTime: Long,
        shopIds: List<Int>,
    ): BaseModel<InStoreOngoingSummary> {
        // The JvmName above lets this List<Int> version share its Kotlin name with the
        // List<String>? overload, whose parameters erase to the same JVM signature.
        return withContext(Dispatchers.IO) {
            try {
                // Calls getInStoreOngoingOrderSummary, the List<Int> endpoint, not the
                // inStoreOngoingOrderSummary endpoint of the Result overload.
                reportApi.getInStoreOngoingOrderSummary(
                    mapOf(
                        "start_time" to startTime,
                        "end_time" to endTime,
                        "shop_id_list" to shopIds
                    )
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException && e.code() == ApiException.UNAUTHORIZED ){
                    SessionManager.onUnauthorized()
                }
                ApiException.fromThrowable(e).toResponse()
            }
        }
    }

    /**
     * 在线收银-累计类报表接口
     *
     * @param startTime 开始时间，时间戳（毫秒或秒，按后端要求）
     * @param endTime 结束时间，时间戳
     * @param shopIds 门店 ID 列表
     */
    @JvmName("onlineCompletedOrderSummaryOfShopIdList")
    suspend fun onlineCompletedOrderSummary(
        startTime: Long,
        endTime: Long,
        shopIds: List<Int>,
    ): BaseModel<OnlineCompletedOrderSummary> {
        // Mirrors inStoreCompletedOrderSummary for the online figures, with the same map keys and
        // error path.
        return withContext(Dispatchers.IO) {
            try {
                // Calls getOnlineCompletedOrderSummary, which is separate from the
                // onlineCompletedOrderSummary endpoint used by the Result overload.
                reportApi.getOnlineCompletedOrderSummary(
                    mapOf(
                        "start_time" to startTime,
                        "end_time" to endTime,
                        "shop_id_list" to shopIds
                    )
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException && e.code() == ApiException.UNAUTHORIZED ){
                    SessionManager.onUnauthorized()
                }
                ApiException.fromThrowable(e).toResponse()
            }
        }
    }

    /**
     * 在线收银-实时类报表接口
     *
     * @param startTime 开始时间，时间戳（毫秒或秒，按后端要求）
     * @param endTime 结束时间，时间戳
     * @param shopIds 门店 ID 列表
     */
    @JvmName("onlineOngoingOrderSummaryOfShopIdList")
    suspend fun onlineOngoingOrderSummary(
        startTime: Long,
        endTime: Long,
        shopIds: List<Int>,
    ): BaseModel<OnlineOngoingSummary> {
        // Mirrors inStoreOngoingOrderSummary for the online figures, with the same map keys and
        // error path.
        return withContext(Dispatchers.IO) {
            try {
                // Calls getOnlineOngoingOrderSummary, which is separate from the
                // onlineOngoingOrderSummary endpoint used by the Result overload.
                reportApi.getOnlineOngoingOrderSummary(
                    mapOf(
                        "start_time" to startTime,
                        "end_time" to endTime,
                        "shop_id_list" to shopIds
                    )
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException && e.code() == ApiException.UNAUTHORIZED ){
                    SessionManager.onUnauthorized()
                }
                ApiException.fromThrowable(e).toResponse()
            }
        }
    }

    /**
     * 发送员工考勤邮件接口
     *
     * @param fromTime 开始时间
     * @param toTime 结束时间
     * @param email 收件人邮箱
     * @param shopIdList 门店 ID 列表
     * @param pageNo 页数（可选）
     * @param pageSize 每页数量（可选）
     * @param xEmployeeId x-employee-id
     */
    suspend fun sendAttendanceEmail(
        fromTime: Long,
        toTime: Long,
        email: String,
        shopIdList: List<Int>,
        pageNo: Int? = null,
        pageSize: Int? = null,
        xEmployeeId: Long
    ): BaseModel<Any?> {
        // The period keys here are from_time and to_time, not start_time and end_time as in the
        // other BaseModel calls.
        val params = buildMap {
            this["from_time"] = fromTime
            this["to_time"] = toTime
            this["email"] = email
            this["shop_id_list"] = shopIdList
            // Null paging values are left out of the map rather than sent as null, e.g. pageNo 2
            // with pageSize null sends page_no=2 and no page_size.
            pageNo?.let { this["page_no"] = it }
            pageSize?.let { this["page_size"] = it }
        }
        // The reply type is BaseModel<Any?>, so callers can judge only the code and message of the
        // reply, not a typed payload.
        return withContext(Dispatchers.IO) {
            try {
                reportApi.sendAttendanceEmail(params)
            } catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException && e.code() == ApiException.UNAUTHORIZED ){
                    SessionManager.onUnauthorized()
                }
                ApiException.fromThrowable(e).toResponse()
            }
        }
    }

    /**
     * 发送单个报表邮件接口
     *
     * @param startTime 开始时间戳
     * @param endTime 结束时间戳
     * @param type 报表类型，1-面对面收银，2-在线收银
     * @param email 邮箱地址
     * @param name 报表名称
     * @param shopIdList 门店 ID 列表
     */
    suspend fun sendReportEmail(
        startTime: Long,
        endTime: Long,
        type: Int,
        email: String,
        name: String,
        shopIdList: List<Int>
    ): BaseModel<Any?> {
        // All six keys are always sent; type here uses 1 and 2 for the two cashier kinds, while
        // getDishDetailReport's reportType uses 0 and 1.
        val params = buildMap {
            this["start_time"] = startTime
            this["end_time"] = endTime
            this["type"] = type
            this["email"] = email
            this["name"] = name
            this["shop_id_list"] = shopIdList
        }
        // Same IO switch, 401 handling and error-model conversion as the other BaseModel methods.
        return withContext(Dispatchers.IO) {
            try {
                reportApi.sendReportEmail(params)
            } catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException && e.code() == ApiException.UNAUTHORIZED ){
                    SessionManager.onUnauthorized()
                }
                ApiException.fromThrowable(e).toResponse()
            }
        }
    }

    /**
     * 推送当前用户报表配置信息接口
     *
     * @param isEnabled 是否启用报表推送，1-启用，0-不启用
     * @param pushTime 报表推送时间，如 "21:00:01"
     * @param recipientEmail 报表接收邮箱
     * @param xUserId x-user-id
     */
    suspend fun updateReportPushConfig(
        isEnabled: Int,
        pushTime: String,
        recipientEmail: String,
        xUserId: Long
    ): BaseModel<Any?> {
        // Only the three settings go into the request map; the enable flag is sent as the Int
        // given, e.g. 1 to turn pushing on.
        val params = buildMap {
            this["is_enabled"] = isEnabled
            this["push_time"] = pushTime
            this["recipient_email"] = recipientEmail
        }
        // Same IO switch, 401 handling and error-model conversion as the other BaseModel methods.
        return withContext(Dispatchers.IO) {
            try {
                reportApi.updateReportPushConfig(params)
            } catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException && e.code() == ApiException.UNAUTHORIZED ){
                    SessionManager.onUnauthorized()
                }
                ApiException.fromThrowable(e).toResponse()
            }
        }
    }

    /**
     * Returns a cold paging flow over attendance rows that were filtered by queryParams; nothing
     * is requested until the flow is collected.
     */
    fun getAttendanceReportFlow(queryParams: Map<String, Any>): Flow<PagingData<AttendanceListItemModel>> {
        // The Pager loads pages of 20, and the same 20 is passed to the paging source. A change to
        // one of these values without the other leaves the two page sizes out of step.
        return Pager(
            config = PagingConfig(pageSize = 20),
            pagingSourceFactory = {
                AttendanceReportListPagingSource(reportApi, queryParams, 20)
            }
        ).flow
    }

    /**
     * Overload that returns a Result and queries by a single shop and product. shopId, spuId and
     * dateType are always put in the map, even when they are null, because the map allows null
     * values.
     */
    suspend fun getDishDetailReport(
        shopId: String?,
        spuId: String?,
        dateType: String?,
        beforeDays: Int? = null,
        startTime: Long? = null,
        endTime: Long? = null,
        orderType: String? = null,
        deliveryPlatform: String? = null
    ): Result<DishDetailReportModel> {
        // Optional filters are added only when present, e.g. beforeDays 7 with both times null
        // sends before_days=7 and no start_date or end_date.
        val queryParams = mutableMapOf<String, Any?>(
            "shop_id" to shopId,
            "spu_id" to spuId,
            "date_type" to dateType
        ).apply {
            if (beforeDays != null) {
                put("before_days", beforeDays)
            }
            // The startTime and endTime arguments go under start_date and end_date, unlike the
            // start_time and end_time keys of the summary calls.
            if (startTime != null) {
                put("start_date", startTime)
            }
            if (endTime != null) {
                put("end_date", endTime)
            }
            // Single filters are wrapped into one-element lists under plural keys, e.g. orderType
            // "in" sends order_types=["in"]. A blank or null value is left out.
            if (!orderType.isNullOrBlank()) {
                put("order_types", listOf(orderType))
            }
            if (!deliveryPlatform.isNullOrBlank()) {
                put("delivery_platforms", listOf(deliveryPlatform))
            }
        }
        // The request goes through the shared call helper, whose reply is then read for its code
        // and data.
        val response = call {
            reportApi.getDishDetailReport(queryParams)
        }
        // Success needs both code 0 and non-null data, so a code-0 reply with no data is still
        // reported as a failure.
        return if (response.code == 0 && response.data != null) {
            Result.success(response.data!!)
        } else {
            // Any other outcome becomes a plain CommonApiException, so the server code and message
            // are not passed on in this Result.
            Result.failure(CommonApiException())
        }
    }

    suspend fun getInStoreOrderDetail(
        startTime: Long,
        endTime: Long,
        shopIds: List<String>?
    ): Result<InStoreOrderDetailModel> {
        // A null shopIds is sent as a null shop_ids value, not left out of the map.
        val req = mapOf(
            "start_time" to startTime,
            "end_time" to endTime,
            "shop_ids" to shopIds
        )
        val response = call {
            reportApi.getInStoreOrderDetail(req)
        }
        return if (response.code == 0 && response.data != null) {
            Result.success(response.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Looks up the multi-email sending settings for one shop; a null shopId is sent as a null
     * shop_id.
     */
    suspend fun getMultiEmailSendSetting(shopId: String?): Result<MultiEmailSendSettingModel> {
        val req = mapOf(
            "shop_id" to shopId
        )
        val response = call {
            reportApi.getMultiEmailSendConfig(req)
        }
        return if (response.code == 0 && response.data != null) {
            Result.success(response.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Reads the string stored by saveLastPrintTypes and falls back to an empty string when nothing
     * has been saved.
     */
    suspend fun getLastPrintTypes(): String {
        val printTypes = SpUtils.getString(
            context,
            "new_report_last_print_types",
            "",
        )
        return printTypes
    }

    suspend fun getReportPrintDataByTypes(
        shopId: String?,
        startTime: Long,
        endTime: Long,
        reportTypes: List<String>?
    ): Result<ReportPrintDataModel> {
        // report_types holds the list as given, so a null list is sent as a null value and is not
        // left out.
        val req = mapOf(
            "shop_id" to shopId,
            "start_time" to startTime,
            "end_time" to endTime,
            "report_types" to reportTypes
        )
        val response = call {
            reportApi.getReportPrintDataByTypes(req)
        }
        return if (response.code == 0 && response.data != null) {
            Result.success(response.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * The push settings of one shop are read with this request; a null shopId is still sent.
     */
    suspend fun getReportPushConfig(shopId: String?): Result<ReportPushConfigModel> {
        val req = mapOf(
            "shop_id" to shopId
        )
        val response = call {
            reportApi.getReportPushConfig(req)
        }
        return if (response.code == 0 && response.data != null) {
            Result.success(response.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun getShopOrderDetailReport(
        shopId: String?,
        orderType: String?,
        startTime: Long,
        endTime: Long
    ): Result<ShopOrderDetailReportModel> {
        // All four keys are always present, with a null shopId or orderType sent as null.
        val req = mapOf(
            "shop_id" to shopId,
            "order_type" to orderType,
            "start_time" to startTime,
            "end_time" to endTime
        )
        val response = call {
            reportApi.getShopOrderDetailReport(req)
        }
        return if (response.code == 0 && response.data != null) {
            Result.success(response.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Unlike most calls, only the shop id list is sent here, with no time range.
     */
    suspend fun getShopReportSetting(shopIdList: List<String>?): Result<ShopReportSettingModel> {
        val req = mapOf(
            "shop_ids" to shopIdList
        )
        val response = call {
            reportApi.getShopReportSetting(req)
        }
        return if (response.code == 0 && response.data != null) {
            Result.success(response.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun getTopDishCategoryDetailReport(
        shopId: String?,
        dateType: String?,
        beforeDays: Int? = null,
        startTime: Long? = null,
        endTime: Long? = null,
        orderType: String? = null,
        deliveryPlatform: String? = null
    ): Result<List<DishCategoryModel>> {
        // Builds the same optional filters as the shop-and-product getDishDetailReport, minus
        // spu_id.
        val queryParams = mutableMapOf<String, Any?>(
            "shop_id" to shopId,
            "date_type" to dateType
        ).apply {
            if (beforeDays != null) {
                put("before_days", beforeDays)
            }
            if (startTime != null) {
                put("start_date", startTime)
            }
            if (endTime != null) {
                put("end_date", endTime)
            }
            if (!orderType.isNullOrBlank()) {
                put("order_types", listOf(orderType))
            }
            if (!deliveryPlatform.isNullOrBlank()) {
                put("delivery_platforms", listOf(deliveryPlatform))
            }
        }
        val response = call {
            reportApi.getTopDishCategoryDetailReport(queryParams)
        }
        return if (response.code == 0 && response.data != null) {
            // Only the categories list of the reply is returned, not the whole response model.
            Result.success(response.data!!.categories)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun getTopDishDetailReport(
        shopId: String?,
        categoryId: String? = null,
        dataType: String?,
        dateType: String?,
        beforeDays: Int? = null,
        startTime: Long? = null,
        endTime: Long? = null,
    ): Result<TopDishDetailReportModel> {
        // data_type and date_type are separate keys, and both are always sent, even when null.
        val queryParams = mutableMapOf<String, Any?>(
            "shop_id" to shopId,
            "data_type" to dataType,
            "date_type" to dateType,
        ).apply {
            // A non-blank categoryId becomes a one-element category_ids list, e.g. "12" sends
            // ["12"]; null or blank sends no category filter.
            if (!categoryId.isNullOrBlank()) {
                put("category_ids", listOf(categoryId))
            }
            if (beforeDays != null) {
                put("before_days", beforeDays)
            }
            if (startTime != null) {
                put("start_date", startTime)
            }
            if (endTime != null) {
                put("end_date", endTime)
            }
        }
        val response = call {
            reportApi.getTopDishDetailReport(queryParams)
        }
        return if (response.code == 0 && response.data != null) {
            Result.success(response.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun inStoreCompletedOrderSummary(
        startTime: Long,
        endTime: Long,
        shopIds: List<String>?
    ): Result<InStoreCompletedOrderSummary> {
        // Uses the string-id key shop_ids, unlike the shop_id_list key of the List<Int> overload
        // of the same name.
        val req = mapOf(
            "start_time" to startTime,
            "end_time" to endTime,
            "shop_ids" to shopIds
        )
        val response = call {
            // A distinct ReportApi endpoint from getInStoreCompletedOrderSummary, which the
            // BaseModel version calls.
            reportApi.inStoreCompletedOrderSummary(req)
        }
        return if (response.code == 0 && response.data != null) {
            Result.success(response.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun inStoreOngoingOrderSummary(
        startTime: Long,
        endTime: Long,
        shopIds: List<String>?
    ): Result<InStoreOngoingSummary> {
        // Request shape matches inStoreCompletedOrderSummary, with a null shopIds sent as null.
        val req = mapOf(
            "start_time" to startTime,
            "end_time" to endTime,
            "shop_ids" to shopIds
        )
        val response = call {
            reportApi.inStoreOngoingOrderSummary(req)
        }
        return if (response.code == 0 && response.data != null) {
            Result.success(response.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun onlineCompletedOrderSummary(
        startTime: Long,
        endTime: Long,
        shopIds: List<String>?
    ): Result<OnlineCompletedOrderSummary> {
        // Same request shape as the in-store Result summaries, aimed at the online endpoint.
        val req = mapOf(
            "start_time" to startTime,
            "end_time" to endTime,
            "shop_ids" to shopIds
        )
        val response = call {
            reportApi.onlineCompletedOrderSummary(req)
        }
        return if (response.code == 0 && response.data != null) {
            Result.success(response.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun onlineOngoingOrderSummary(
        startTime: Long,
        endTime: Long,
        shopIds: List<String>?
    ): Result<OnlineOngoingSummary> {
        // Same request shape as the other Result summaries.
        val req = mapOf(
            "start_time" to startTime,
            "end_time" to endTime,
            "shop_ids" to shopIds
        )
        val response = call {
            reportApi.onlineOngoingOrderSummary(req)
        }
        return if (response.code == 0 && response.data != null) {
            Result.success(response.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Result overload of sendAttendanceEmail; it sends start_time and end_time rather than
     * from_time and to_time, and can filter by roles and staff.
     */
    suspend fun sendAttendanceEmail(
        email: String?,
        startTime: Long,
        endTime: Long,
        shopIds: List<String>?,
        roleIds: List<String>?,
        staffIds: List<String>?
    ): Result<Unit?> {
        // email and shop_ids are always sent, even when null.
        val req = mutableMapOf<String, Any?>(
            "email" to email,
            "start_time" to startTime,
            "end_time" to endTime,
            "shop_ids" to shopIds
        ).apply {
            // A null list and an empty list are treated alike and leave the key out, e.g. roleIds
            // [] sends no role_ids.
            if (roleIds?.isNotEmpty() == true) {
                put("role_ids", roleIds)
            }
            if (staffIds?.isNotEmpty() == true) {
                put("staff_ids", staffIds)
            }
        }
        val response = call {
            reportApi.sendAttendanceEmail(req)
        }
        // Only the code is checked, since the reply carries no data that this call needs, and
        // success is returned as Result.success(null).
        return if (response.code == 0) {
            Result.success(null)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Result overload of sendReportEmail that picks the report's scope from supplierId.
     */
    suspend fun sendReportEmail(
        shopId: String?,
        supplierId: String,
        email: String?,
        startTime: Long,
        endTime: Long
    ): Result<Unit?> {
        val queryParams = mutableMapOf<String, Any?>(
            "email" to email,
            "start_time" to startTime,
            "end_time" to endTime,
        ).apply {
            // A non-blank supplierId sends supplier_id with the supplier dimension and leaves
            // shop_id out. A blank one sends shop_id with the shop dimension, e.g. supplierId ""
            // with shopId "5" sends shop_id=5 and report_dimension=shop.
            if (!supplierId.isBlank()) {
                put("supplier_id", supplierId)
                put("report_dimension", "supplier")
            } else {
                put("shop_id", shopId)
                put("report_dimension", "shop")
            }
        }
        val response = call {
            reportApi.sendReportEmail(queryParams)
        }
        // Maps the reply code to the outcome: 0 is success, 24001 gets its own exception, and any
        // other code gets a generic CommonApiException.
        return when (response.code) {
            0 -> Result.success(null)
            // the server refuses a report email while another one is still being sent
            24001 -> Result.failure(ReportSendEmailLimitSameTimeException())
            else -> Result.failure(CommonApiException())
        }
    }

    /** Emails the chosen report items, with their tags and images, for the period. */
    suspend fun saveItemEmailReport(
        email: String,
        startTime: Long,
        endTime: Long,
        reportItems: List<String>,
        itemTags: List<String>?,
        itemImages: List<String>?,
    ): Result<Unit> = call {
        // Uses the same sendReportEmail endpoint with the item dimension. Null tag or image lists
        // are sent as null values, and the lambda given to done maps code 24001 to the same-time
        // limit exception and every other code to null.
        reportApi.sendReportEmail(
            mapOf(
                "email" to email,
                "start_time" to startTime,
                "end_time" to endTime,
                "report_dimension" to "item",
                "report_items" to reportItems,
                "item_tags" to itemTags,
                "item_images" to itemImages,
            )
        )
    }.done { if (it == 24001) ReportSendEmailLimitSameTimeException() else null }

    /**
     * A null types is stored as an empty string, so getLastPrintTypes later returns "" for both a
     * null and an empty save.
     */
    suspend fun saveLastPrintTypes(types: String?) {
        SpUtils.putString(
            context,
            "new_report_last_print_types",
            types.orEmpty(),
        )
    }

    /**
     * Sends the whole settings model under config with a fields list that names only push_setting;
     * a null model is sent as a null config.
     */
    suspend fun updateReportPushConfig(settingModel: MultiEmailSendSettingModel?): Result<Unit?> {
        val req = mapOf(
            "config" to settingModel,
            "fields" to listOf("push_setting")
        )
        val response = call {
            reportApi.updateReportPushConfig(req)
        }
        // As with the other email-setting writes, only code 0 counts as success and any data in
        // the reply is ignored.
        return if (response.code == 0) {
            Result.success(null)
        } else {
            Result.failure(CommonApiException())
        }
    }
}
