package com.fensaren.data.report.repository

import api.ReportApi
import session.SessionManager as AuthManager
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

/**
 * All methods share one contract: they switch to Dispatchers.IO and never rethrow. Any failure
 * becomes an error BaseModel, so callers must inspect the result rather than catch exceptions.
 */
class ReportRepository(private val api: ReportApi) {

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
        val params = buildMap {
            this["start_time"] = startTime
            this["end_time"] = endTime
            this["shop_id_list"] = shopIdList
            this["order_type"] = orderType
            // 仅在 paymentType 非空且非空列表时添加参数
            if (!paymentType.isNullOrEmpty()) {
                this["payment_type"] = paymentType
            }
            // The map key is "type" while the parameter is reportType. Per the doc above, 0 means
            // face-to-face and 1 means online for this request.
            this["type"] = reportType
        }
        // The network call runs on the IO dispatcher, so this suspend function can be called from
        // the main thread.
        return withContext(Dispatchers.IO) {
            try {
                api.getDishDetailReport(params)
            } catch (e: Throwable) {
                e.printStackTrace()
                // Only an HTTP 401 notifies AuthManager, and the error response is still returned
                // afterwards. Network, parsing and other HTTP failures only produce the error
                // response.
                if (e is HttpException && e.code() == 401 ){
                    AuthManager.onUnauthorized()
                }
                // The error is turned into a BaseModel of the same type as a success, so the
                // method's return type holds on every path.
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
    suspend fun inStoreCompletedOrderSummary(
        startTime: Long,
        endTime: Long,
        shopIds: List<Int>,
    ): BaseModel<InStoreCompletedOrderSummary> {
        // The four summary requests send the same three keys. Only the endpoint and the result
        // model differ.
        return withContext(Dispatchers.IO) {
            try {
                // The parameter is named shopIds, but the key sent is "shop_id_list", matching the
                // other requests.
                api.getInStoreCompletedOrderSummary(
                    mapOf(
                        "start_time" to startTime,
                        "end_time" to endTime,
                        "shop_id_list" to shopIds
                    )
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException && e.code() == 401 ){
                    AuthManager.onUnauthorized()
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
    suspend fun inStoreOngoingOrderSummary(
        startTime: Long,
        endTime: Long,
        shopIds: List<Int>,
    ): BaseModel<InStoreOngoingSummary> {
        return withContext(Dispatchers.IO) {
            try {
                api.getInStoreOngoingOrderSummary(
                    mapOf(
                        "start_time" to startTime,
                        "end_time" to endTime,
                        "shop_id_list" to shopIds
                    )
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException && e.code() == 401 ){
                    AuthManager.onUnauthorized()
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
    suspend fun onlineCompletedOrderSummary(
        startTime: Long,
        endTime: Long,
        shopIds: List<Int>,
    ): BaseModel<OnlineCompletedOrderSummary> {
        return withContext(Dispatchers.IO) {
            try {
                api.getOnlineCompletedOrderSummary(
                    mapOf(
                        "start_time" to startTime,
                        "end_time" to endTime,
                        "shop_id_list" to shopIds
                    )
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException && e.code() == 401 ){
                    AuthManager.onUnauthorized()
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
    suspend fun onlineOngoingOrderSummary(
        startTime: Long,
        endTime: Long,
        shopIds: List<Int>,
    ): BaseModel<OnlineOngoingSummary> {
        return withContext(Dispatchers.IO) {
            try {
                api.getOnlineOngoingOrderSummary(
                    mapOf(
                        "start_time" to startTime,
                        "end_time" to endTime,
                        "shop_id_list" to shopIds
                    )
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException && e.code() == 401 ){
                    AuthManager.onUnauthorized()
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
        val params = buildMap {
            // This request uses from_time and to_time, not the start_time and end_time keys used
            // by the report requests.
            this["from_time"] = fromTime
            this["to_time"] = toTime
            this["email"] = email
            this["shop_id_list"] = shopIdList
            // page_no and page_size are added only when given. A null value is omitted rather than
            // sent as null.
            pageNo?.let { this["page_no"] = it }
            pageSize?.let { this["page_size"] = it }
        }
        return withContext(Dispatchers.IO) {
            try {
                api.sendAttendanceEmail(params)
            } catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException && e.code() == 401 ){
                    AuthManager.onUnauthorized()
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
        // All six keys are always sent. None is optional here, unlike the paging fields of the
        // attendance email.
        val params = buildMap {
            this["start_time"] = startTime
            this["end_time"] = endTime
            // Per the doc above, type uses 1 for face-to-face and 2 for online cashier.
            this["type"] = type
            this["email"] = email
            this["name"] = name
            this["shop_id_list"] = shopIdList
        }
        return withContext(Dispatchers.IO) {
            try {
                api.sendReportEmail(params)
            } catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException && e.code() == 401 ){
                    AuthManager.onUnauthorized()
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
        // Only these three keys make up the request body.
        val params = buildMap {
            this["is_enabled"] = isEnabled
            // pushTime is passed through as given. The doc's format is hours, minutes and seconds,
            // for example "21:00:01".
            this["push_time"] = pushTime
            this["recipient_email"] = recipientEmail
        }
        return withContext(Dispatchers.IO) {
            try {
                api.updateReportPushConfig(params)
            } catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException && e.code() == 401 ){
                    AuthManager.onUnauthorized()
                }
                ApiException.fromThrowable(e).toResponse()
            }
        }
    }
}
