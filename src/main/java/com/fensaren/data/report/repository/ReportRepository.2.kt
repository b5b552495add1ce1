package com.fensaren.data.report.repository

import android.content.Context
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.fensaren.data.report.data_source.AttendanceReportListPagingSource
import com.fensaren.data.report.exception.ReportSendEmailLimitSameTimeException
import com.fensaren.data.report.model.AttendanceListItemModel
import com.fensaren.data.report.model.DishCategoryModel
import com.fensaren.data.report.model.DishDetailReportModel
import com.fensaren.data.report.model.InStoreCompletedOrderSummary
import com.fensaren.data.report.model.InStoreOngoingSummary
import com.fensaren.data.report.model.InStoreOrderDetailModel
import com.fensaren.data.report.model.MultiEmailSendSettingModel
import com.fensaren.data.report.model.OnlineCompletedOrderSummary
import com.fensaren.data.report.model.OnlineOngoingSummary
import com.fensaren.data.report.model.ReportPrintDataModel
import com.fensaren.data.report.model.ReportPushConfigModel
import com.fensaren.data.report.model.ShopOrderDetailReportModel
import com.fensaren.data.report.model.ShopReportSettingModel
import com.fensaren.data.report.model.TopDishDetailReportModel
import com.fensaren.project_common.net.CommonApiException
import preferences.SpUtils as LocalStorage
import api.ReportApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

/**
 * Wraps the report endpoints. Every call runs its request on Dispatchers.IO, so callers may call
 * from the main thread. Responses become a Result, and any failure case is reported as
 * CommonApiException.
 */
class ReportRepository(
    private val context: Context,
    private val reportApi: ReportApi,
) {
    fun getAttendanceReportFlow(queryParams: Map<String, Any>): Flow<PagingData<AttendanceListItemModel>> {
        // The pageSize here and the 20 given to the paging source must stay equal, or Pager will
        // expect pages of one size while the source loads another. The factory builds a fresh
        // source each time the data is invalidated.
        return Pager(
            config = PagingConfig(pageSize = 20),
            pagingSourceFactory = {
                AttendanceReportListPagingSource(reportApi, queryParams, 20)
            }
        ).flow
    }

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
        // shop_id, spu_id and date_type are always sent, even when null. Every other key is added
        // only when it has a value, so the request carries only the filters the caller set.
        val queryParams = mutableMapOf<String, Any?>(
            "shop_id" to shopId,
            "spu_id" to spuId,
            "date_type" to dateType
        ).apply {
            if (beforeDays != null) {
                put("before_days", beforeDays)
            }
            if (startTime != null) {
                // The dish report endpoints take startTime under start_date and endTime under
                // end_date, unlike the start_time/end_time keys used elsewhere in this class.
                put("start_date", startTime)
            }
            if (endTime != null) {
                put("end_date", endTime)
            }
            // A blank order type counts as no filter. A real value is sent as a one-element list,
            // because the key takes a list.
            if (!orderType.isNullOrBlank()) {
                put("order_types", listOf(orderType))
            }
            if (!deliveryPlatform.isNullOrBlank()) {
                put("delivery_platforms", listOf(deliveryPlatform))
            }
        }
        val response = withContext(Dispatchers.IO) {
            reportApi.getDishDetailReport(queryParams)
        }
        // A zero code with a null body still counts as failure, so success always carries non-null
        // data.
        return if (response.code == 0 && response.data != null) {
            Result.success(response.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun getInStoreOrderDetail(
        startTime: Long,
        endTime: Long,
        shopIds: List<String>?
    ): Result<InStoreOrderDetailModel> {
        val req = mapOf(
            "start_time" to startTime,
            "end_time" to endTime,
            "shop_ids" to shopIds
        )
        val response = withContext(Dispatchers.IO) {
            reportApi.getInStoreOrderDetail(req)
        }
        return if (response.code == 0 && response.data != null) {
            Result.success(response.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun getMultiEmailSendSetting(shopId: String?): Result<MultiEmailSendSettingModel> {
        val req = mapOf(
            "shop_id" to shopId
        )
        val response = withContext(Dispatchers.IO) {
            reportApi.getMultiEmailSendConfig(req)
        }
        return if (response.code == 0 && response.data != null) {
            Result.success(response.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Reads the same key that saveLastPrintTypes writes. When nothing has been saved yet, it
     * returns an empty string.
     */
    suspend fun getLastPrintTypes(): String {
        val printTypes = LocalStorage.getString(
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
        val req = mapOf(
            "shop_id" to shopId,
            "start_time" to startTime,
            "end_time" to endTime,
            "report_types" to reportTypes
        )
        val response = withContext(Dispatchers.IO) {
            reportApi.getReportPrintDataByTypes(req)
        }
        return if (response.code == 0 && response.data != null) {
            Result.success(response.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun getReportPushConfig(shopId: String?): Result<ReportPushConfigModel> {
        val req = mapOf(
            "shop_id" to shopId
        )
        val response = withContext(Dispatchers.IO) {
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
        val req = mapOf(
            "shop_id" to shopId,
            "order_type" to orderType,
            "start_time" to startTime,
            "end_time" to endTime
        )
        val response = withContext(Dispatchers.IO) {
            reportApi.getShopOrderDetailReport(req)
        }
        return if (response.code == 0 && response.data != null) {
            Result.success(response.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun getShopReportSetting(shopIdList: List<String>?): Result<ShopReportSettingModel> {
        val req = mapOf(
            "shop_ids" to shopIdList
        )
        val response = withContext(Dispatchers.IO) {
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
        // Same optional-filter rules as getDishDetailReport, with no spu_id.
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
        val response = withContext(Dispatchers.IO) {
            reportApi.getTopDishCategoryDetailReport(queryParams)
        }
        return if (response.code == 0 && response.data != null) {
            // Only the category list is returned; the rest of the response body is dropped.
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
        // shop_id, data_type and date_type are always sent. A blank categoryId is omitted, and a
        // real one is sent as a one-element category_ids list.
        val queryParams = mutableMapOf<String, Any?>(
            "shop_id" to shopId,
            "data_type" to dataType,
            "date_type" to dateType,
        ).apply {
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
        val response = withContext(Dispatchers.IO) {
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
        val req = mapOf(
            "start_time" to startTime,
            "end_time" to endTime,
            "shop_ids" to shopIds
        )
        val response = withContext(Dispatchers.IO) {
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
        val req = mapOf(
            "start_time" to startTime,
            "end_time" to endTime,
            "shop_ids" to shopIds
        )
        val response = withContext(Dispatchers.IO) {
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
        val req = mapOf(
            "start_time" to startTime,
            "end_time" to endTime,
            "shop_ids" to shopIds
        )
        val response = withContext(Dispatchers.IO) {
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
        val req = mapOf(
            "start_time" to startTime,
            "end_time" to endTime,
            "shop_ids" to shopIds
        )
        val response = withContext(Dispatchers.IO) {
            reportApi.onlineOngoingOrderSummary(req)
        }
        return if (response.code == 0 && response.data != null) {
            Result.success(response.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun sendAttendanceEmail(
        email: String?,
        startTime: Long,
        endTime: Long,
        shopIds: List<String>?,
        roleIds: List<String>?,
        staffIds: List<String>?
    ): Result<Unit?> {
        // email, times and shop_ids are always sent. role_ids and staff_ids are left out when null
        // or empty rather than sent as empty lists.
        val req = mutableMapOf<String, Any?>(
            "email" to email,
            "start_time" to startTime,
            "end_time" to endTime,
            "shop_ids" to shopIds
        ).apply {
            if (roleIds?.isNotEmpty() == true) {
                put("role_ids", roleIds)
            }
            if (staffIds?.isNotEmpty() == true) {
                put("staff_ids", staffIds)
            }
        }
        val response = withContext(Dispatchers.IO) {
            reportApi.sendAttendanceEmail(req)
        }
        // Only the code is checked, because this call has no body worth returning. Success is
        // Result.success(null).
        return if (response.code == 0) {
            Result.success(null)
        } else {
            Result.failure(CommonApiException())
        }
    }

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
            // A non-blank supplierId takes precedence. The report is then sent at supplier level,
            // and shopId is not sent at all. With a blank supplierId, shop_id is sent, even when
            // it is null. report_dimension must match whichever id key is sent.
            if (!supplierId.isBlank()) {
                put("supplier_id", supplierId)
                put("report_dimension", "supplier")
            } else {
                put("shop_id", shopId)
                put("report_dimension", "shop")
            }
        }
        val response = withContext(Dispatchers.IO) {
            reportApi.sendReportEmail(queryParams)
        }
        // Code 24001 maps to its own exception type, so callers can tell it apart from a general
        // failure. Every other non-zero code becomes CommonApiException.
        return when (response.code) {
            0 -> Result.success(null)
            // the server refuses a report email while another one is still being sent
            24001 -> Result.failure(ReportSendEmailLimitSameTimeException())
            else -> Result.failure(CommonApiException())
        }
    }

    /**
     * Writes under the same key that getLastPrintTypes reads; change both together.
     */
    suspend fun saveLastPrintTypes(types: String?) {
        LocalStorage.putString(
            context,
            "new_report_last_print_types",
            types,
        )
    }

    suspend fun updateReportPushConfig(settingModel: MultiEmailSendSettingModel?): Result<Unit?> {
        // The request names push_setting as the only entry in fields, alongside the whole settings
        // model under config.
        val req = mapOf(
            "config" to settingModel,
            "fields" to listOf("push_setting")
        )
        val response = withContext(Dispatchers.IO) {
            reportApi.updateReportPushConfig(req)
        }
        return if (response.code == 0) {
            Result.success(null)
        } else {
            Result.failure(CommonApiException())
        }
    }
}
