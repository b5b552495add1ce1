/*
 * Declares Retrofit calls for printing: query print content, read and save receipt templates and
 * settings, read local and cloud printer settings, test a printer, and cloud-print a QR code. Some
 * bodies are String-to-String maps and others allow any value, so callers must match each
 * signature.
 */
package api

import com.fensaren.data.printer.model.CloudPrinterModel
import com.fensaren.data.printer.model.LocalPrinterModel
import com.fensaren.data.printer.model.NewReceiptTemplateModel
import com.fensaren.data.printer.model.ReceiptTemplateModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

@JvmSuppressWildcards
interface PrinterApi {
    /**
     * The print content comes back as an untyped map, so the caller reads it by key.
     */
    @POST("printer/queryPrintContent")
    suspend fun queryPrintContent(@Body params: Map<String, Any?>): BaseModel<Map<String, Any?>>

    /**
     * Works like queryPrintContent for delivery orders, also returning an untyped map.
     */
    @POST("printer/queryDeliveryPrintContent")
    suspend fun queryDeliveryPrintContent(@Body params: Map<String, Any?>): BaseModel<Map<String, Any?>>

    /**
     * The body map only allows String values, so any number must be turned into text first.
     */
    @POST("printer/queryReceiptsTemplateDetail")
    suspend fun queryReceiptsTemplateDetail(@Body params: Map<String, String>): BaseModel<NewReceiptTemplateModel>

    @POST("printer/printerTest")
    suspend fun printerTest(@Body params: Map<String, Any?>): BaseModel<Any>

    @POST("printer/queryLocalPrinterSetting")
    suspend fun queryLocalPrinterSetting(@Body params: Map<String, String>): BaseModel<LocalPrinterModel>

    @POST("printer/queryCloudPrinter")
    suspend fun queryCloudPrinter(@Body params: Map<String, String>): BaseModel<CloudPrinterModel>

    /**
     * Reading takes shop_id as a query parameter, while saveReceiptSetting below sends its
     * settings as a body map.
     */
    @POST("printer/queryReceiptSetting")
    suspend fun queryReceiptSetting(@Query("shop_id") shopId: String): BaseModel<ReceiptTemplateModel>

    @POST("printer/saveReceiptSetting")
    suspend fun saveReceiptSetting(@Body params: Map<String, Any?>): BaseModel<Any?>

    /**
     * Uploads the local printer setting as a String-to-String body.
     */
    @POST("printer/uploadLocalPrinterSetting")
    suspend fun uploadLocalPrinterSetting(@Body params: Map<String, String>): BaseModel<Any?>

    @POST("printer/cloudPrintQRCode")
    suspend fun cloudPrintQRCode(@Body params: Map<String, Any?>): BaseModel<Any?>
}
