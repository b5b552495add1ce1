/*
 * Declares Retrofit calls for reports: order summaries for in-store and online orders, dish and
 * category rankings, income, attendance, special operations, print data, and email and push
 * settings. Every call is a POST with a Map body, so the caller decides the filters, for example
 * the shop and the time range. Each result is wrapped in BaseModel, and the send and update calls
 * carry no typed data.
 */
package api

import com.fensaren.data.report.model.AttendanceListModel
import com.fensaren.data.report.model.DishDetailReportModel
import com.fensaren.data.report.model.InStoreCompletedOrderSummary
import com.fensaren.data.report.model.InStoreOngoingSummary
import com.fensaren.data.report.model.InStoreOrderDetailModel
import com.fensaren.data.report.model.MultiEmailSendSettingModel
import com.fensaren.data.report.model.OnlineCompletedOrderSummary
import com.fensaren.data.report.model.OnlineOngoingSummary
import com.fensaren.data.report.model.OrderReportByDimensionTypeModel
import com.fensaren.data.report.model.PaymentReportModel
import com.fensaren.data.report.model.ReportPrintDataModel
import com.fensaren.data.report.model.ReportPushConfigModel
import com.fensaren.data.report.model.ShopOrderDetailReportModel
import com.fensaren.data.report.model.ShopOrderReportModel
import com.fensaren.data.report.model.ShopReportSettingModel
import com.fensaren.data.report.model.SpecialOperationReportModel
import com.fensaren.data.report.model.TopDishCategoryReportModel
import com.fensaren.data.report.model.TopDishDetailReportModel
import com.fensaren.data.report.model.TopDishReportModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.POST

@JvmSuppressWildcards
interface ReportApi {
    /**
     * Per-dish detail, separate from the top-dish rankings further down.
     */
    @POST("report/getDishDetailReport")
    suspend fun getDishDetailReport(@Body params: Map<String, Any?>): BaseModel<DishDetailReportModel>

    /**
     * The get-prefixed summary paths below each have a twin without the prefix that returns the
     * same model type.
     */
    @POST("report/getInStoreCompletedOrderSummary")
    suspend fun getInStoreCompletedOrderSummary(@Body params: Map<String, Any?>): BaseModel<InStoreCompletedOrderSummary>

    @POST("report/getInStoreOngoingOrderSummary")
    suspend fun getInStoreOngoingOrderSummary(@Body params: Map<String, Any?>): BaseModel<InStoreOngoingSummary>

    @POST("report/getOnlineCompletedOrderSummary")
    suspend fun getOnlineCompletedOrderSummary(@Body params: Map<String, Any?>): BaseModel<OnlineCompletedOrderSummary>

    @POST("report/getOnlineOngoingOrderSummary")
    suspend fun getOnlineOngoingOrderSummary(@Body params: Map<String, Any?>): BaseModel<OnlineOngoingSummary>

    /**
     * Returns InStoreCompletedOrderSummary like getInStoreCompletedOrderSummary, but hits a
     * different path, so changing one doesn't change the other.
     */
    @POST("report/inStoreCompletedOrderSummary")
    suspend fun inStoreCompletedOrderSummary(@Body params: Map<String, Any?>): BaseModel<InStoreCompletedOrderSummary>

    @POST("report/inStoreOngoingOrderSummary")
    suspend fun inStoreOngoingOrderSummary(@Body params: Map<String, Any?>): BaseModel<InStoreOngoingSummary>

    /**
     * Online twin of onlineCompletedOrderSummary's get-prefixed form; both return
     * OnlineCompletedOrderSummary.
     */
    @POST("report/onlineCompletedOrderSummary")
    suspend fun onlineCompletedOrderSummary(@Body params: Map<String, Any?>): BaseModel<OnlineCompletedOrderSummary>

    @POST("report/onlineOngoingOrderSummary")
    suspend fun onlineOngoingOrderSummary(@Body params: Map<String, Any?>): BaseModel<OnlineOngoingSummary>

    /**
     * Detail for in-store orders, while getShopOrderDetailReport covers the shop's order detail.
     */
    @POST("report/getInStoreOrderDetail")
    suspend fun getInStoreOrderDetail(@Body params: Map<String, Any?>): BaseModel<InStoreOrderDetailModel>

    @POST("report/getMultiEmailSendConfig")
    suspend fun getMultiEmailSendConfig(@Body params: Map<String, Any?>): BaseModel<MultiEmailSendSettingModel>

    /**
     * Print data for several report types in one call; the types to include go in the body.
     */
    @POST("report/getReportPrintDataByTypes")
    suspend fun getReportPrintDataByTypes(@Body params: Map<String, Any?>): BaseModel<ReportPrintDataModel>

    /**
     * Read side of the push settings; updateReportPushConfig writes them.
     */
    @POST("report/getReportPushConfig")
    suspend fun getReportPushConfig(@Body params: Map<String, Any?>): BaseModel<ReportPushConfigModel>

    @POST("report/getShopOrderDetailReport")
    suspend fun getShopOrderDetailReport(@Body params: Map<String, Any?>): BaseModel<ShopOrderDetailReportModel>

    @POST("report/getShopReportSetting")
    suspend fun getShopReportSetting(@Body params: Map<String, Any?>): BaseModel<ShopReportSettingModel>

    /**
     * Returns the same TopDishCategoryReportModel as getTopDishCategoryReport, so the caller reads
     * the summary and the detail with one model type.
     */
    @POST("report/getTopDishCategoryDetailReport")
    suspend fun getTopDishCategoryDetailReport(@Body params: Map<String, Any?>): BaseModel<TopDishCategoryReportModel>

    @POST("report/getTopDishDetailReport")
    suspend fun getTopDishDetailReport(@Body params: Map<String, Any?>): BaseModel<TopDishDetailReportModel>

    /**
     * Both email calls return only the wrapper, so success is read from BaseModel alone.
     */
    @POST("report/sendAttendanceEmail")
    suspend fun sendAttendanceEmail(@Body params: Map<String, Any?>): BaseModel<Any?>

    @POST("report/sendReportEmail")
    suspend fun sendReportEmail(@Body params: Map<String, Any?>): BaseModel<Any?>

    @POST("report/updateReportPushConfig")
    suspend fun updateReportPushConfig(@Body params: Map<String, Any?>): BaseModel<Any?>

    /**
     * Attendance rows come back as one AttendanceListModel; sendAttendanceEmail sends the
     * attendance report by email.
     */
    @POST("report/getAttendanceReportList")
    suspend fun getAttendanceReportList(@Body params: Map<String, Any?>): BaseModel<AttendanceListModel>

    /**
     * The income report is typed PaymentReportModel.
     */
    @POST("report/getIncomeReport")
    suspend fun getIncomeReport(@Body params: Map<String, Any?>): BaseModel<PaymentReportModel>

    /**
     * The dimension type to group orders by goes in the body map.
     */
    @POST("report/getOrderReportByDimensionType")
    suspend fun getOrderReportByDimensionType(@Body params: Map<String, Any?>): BaseModel<OrderReportByDimensionTypeModel>

    @POST("report/getShopOrderReport")
    suspend fun getShopOrderReport(@Body params: Map<String, Any?>): BaseModel<ShopOrderReportModel>

    /**
     * Special operations have their own report model.
     */
    @POST("report/getSpecialOperationReport")
    suspend fun getSpecialOperationReport(@Body params: Map<String, Any?>): BaseModel<SpecialOperationReportModel>

    @POST("report/getTopDishCategoryReport")
    suspend fun getTopDishCategoryReport(@Body params: Map<String, Any?>): BaseModel<TopDishCategoryReportModel>

    /**
     * Top dishes, with getTopDishDetailReport above as the detailed form.
     */
    @POST("report/getTopDishReport")
    suspend fun getTopDishReport(@Body params: Map<String, Any?>): BaseModel<TopDishReportModel>
}
