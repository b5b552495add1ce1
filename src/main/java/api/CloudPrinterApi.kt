/*
 * Declares Retrofit calls that drive cloud printers: list them and print orders, delivery orders,
 * reports and tags. Every call is a POST with a Map body whose keys come from the caller, and the
 * answers carry no typed data.
 */
package api

import com.fensaren.data.order.model.cloud_print.CloudPrinterListModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.POST

@JvmSuppressWildcards
interface CloudPrinterApi {
    @POST("cloudPrinter/getCloudPrinterList")
    suspend fun getCloudPrinterList(@Body params: Map<String, Any?>): BaseModel<CloudPrinterListModel>

    @POST("cloudPrinter/printOrder")
    suspend fun printOrder(@Body params: Map<String, Any?>): BaseModel<Any?>

    @POST("cloudPrinter/printDeliveryOrder")
    suspend fun printDeliveryOrder(@Body params: Map<String, Any?>): BaseModel<Any?>

    /**
     * newPrintReport and printReport are separate paths; they differ here only in whether the
     * wrapped data is typed Any? or Any.
     */
    @POST("cloudPrinter/newPrintReport")
    suspend fun newPrintReport(@Body params: Map<String, Any?>): BaseModel<Any?>

    @POST("cloudPrinter/printReport")
    suspend fun printReport(@Body params: Map<String, Any?>): BaseModel<Any>

    @POST("cloudPrinter/printTag")
    suspend fun printTag(@Body params: Map<String, Any?>): BaseModel<Any>

    @POST("cloudPrinter/deliveryPrintTag")
    suspend fun deliveryPrintTag(@Body params: Map<String, Any?>): BaseModel<Any>
}
