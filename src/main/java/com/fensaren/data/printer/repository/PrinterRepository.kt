/*
 * Wraps the printer rows kept in PrinterDao and the printer endpoints of PrinterApi, always scoped
 * by a shop id. Local rows are read and written straight through the DAO. Each remote call goes
 * through a small private handler whose invoke() builds the request, calls PrinterApi and logs
 * failures; a thrown error or a non-zero code comes back as a BaseModel rather than an exception.
 * The public methods then turn the BaseModel code into a Result. Printing runs in a fixed order:
 * fetch the print content, then the receipt template, then call ReceiptPrinter.print once per
 * copy.
 */
package com.fensaren.data.printer.repository

import api.PrinterApi
import com.fensaren.data.printer.model.CloudPrinterModel
import com.fensaren.data.printer.model.LocalPrinterModel
import com.fensaren.data.printer.model.NewReceiptTemplateModel
import com.fensaren.data.printer.model.ReceiptTemplateModel
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import dao.PrinterDao
import device.PrinterManager
import locale.LocalePreferences
import printing.ReceiptPrinter
import logging.ApiErrorLogger
import logging.TraceContext
import session.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Injected as a singleton; the nested handlers receive this instance so they can reach the private
 * printerApi field.
 */
@Singleton
class PrinterRepository @Inject constructor(
    private val printerDao: PrinterDao,
    private val printerApi: PrinterApi
) {
    /**
     * Removes only the DAO row; unlike deletePrinter, this does not notify PrinterManager.
     */
    suspend fun deletePrinterEntity(printer: PrinterEntity) {
        printerDao.deletePrinterEntity(printer)
    }

    /**
     * Deletes by local row id and, like deletePrinterEntity, leaves PrinterManager untouched.
     */
    suspend fun deletePrinterById(printerId: Int) {
        printerDao.deletePrinterById(printerId)
    }

    /**
     * The row is deleted first, so if the DAO call throws, PrinterManager.removePrinter is never
     * reached and the device entry stays registered.
     */
    suspend fun deletePrinter(shopId: String, sn: String) {
        printerDao.deletePrinter(shopId, sn)
        PrinterManager.removePrinter(sn)
    }

    /**
     * Returns every row the DAO holds for the shop, without filtering by printer type.
     */
    suspend fun getPrinters(shopId: String): List<PrinterEntity> = printerDao.getPrinters(shopId)

    suspend fun getPrinterById(id: Int): PrinterEntity {
        return printerDao.getPrinterById(id)
    }

    /**
     * Looks the printer up by serial number within one shop, so the same sn under another shop is
     * not matched.
     */
    suspend fun getPrinterBySn(shopId: String, sn: String): PrinterEntity {
        return printerDao.getPrinterBySn(shopId, sn)
    }

    /** The phone's local printers (Bluetooth, USB and network: the app's "Bluetooth printer" kind). */
    suspend fun getBluetoothPrinterList(shopId: String): List<PrinterEntity> = printerDao.getPrinters(shopId)

    /** Keeps the printer on the phone; a new one (id 0) gets its id. */
    suspend fun savePrinter(printer: PrinterEntity): PrinterEntity = printerDao.savePrinter(printer)

    /** Sends a saved printer's setting to the backend, which tells the shop's other phones. */
    suspend fun uploadLocalPrinterSetting(printer: PrinterEntity): Result<Unit> {
        // Every value is sent as a string, so numbers and booleans such as paper_size and
        // enable_printing go out as their toString() text.
        val params = mapOf(
            "shop_id" to printer.shop_id, "id" to printer.id.toString(), "sn" to printer.sn, "name" to printer.name,
            "type" to printer.type, "connect_method" to printer.connect_method,
            "paper_size" to printer.paper_size.toString(), "enable_printing" to printer.enable_printing.toString()
        )
        // Network and HTTP errors are already turned into a BaseModel by the handler, so this call
        // does not throw for them and the code check below covers both kinds of failure.
        val response = UploadLocalPrinterSettingHandler(this, params)()
        // Any non-zero code becomes a bare CommonApiException; the response's msg and reason are
        // not passed on to the caller.
        return if (response.code == 0) Result.success(Unit) else Result.failure(CommonApiException())
    }

    /** Replaces the shop's local printers on the phone with the backend's; the phone's are kept on failure. */
    suspend fun queryLocalPrinterSetting(shopId: String): Result<List<PrinterEntity>> {
        // The request carries only shop_id.
        val response = QueryLocalPrinterSettingHandler(this, mapOf("shop_id" to shopId))()
        val items = response.data?.items
        // A zero code with missing data or missing items is treated as a failure, so nothing is
        // written locally.
        if (response.code != 0 || items == null) return Result.failure(CommonApiException())
        // Each item's shop_id is overwritten with the requested shop, so the rows are stored under
        // the shop that was asked for whatever the backend returned. An empty items list still
        // succeeds and is passed to replacePrinters as an empty list.
        val printers = items.map { it.copy(shop_id = shopId) }
        printerDao.replacePrinters(shopId, printers)
        return Result.success(printers)
    }

    suspend fun getUniversalReceiptPrinters(shopId: String): List<PrinterEntity> {
        // Selects rows by the exact type string "universal_receipt".
        return printerDao.getPrintersByType(shopId, "universal_receipt")
    }

    suspend fun queryContentAndPrint(
        shopId: String,
        orderId: String = "",
        receiptType: String,
        printCondition: String = "",
        extendId: String = "",
        printerEntity: PrinterEntity,
        count: Int = 1,
        kitchenSetting: KitchenSetting? = null,
        is_delivery: Boolean = false,
        onFailure: (() -> Unit)? = null
    ) {
        // Content is fetched before the template, and either failure calls onFailure and returns
        // before anything prints. The language is read from LocalePreferences at call time, not
        // passed in by the caller.
        val contentRes = queryPrintContent(
            shopId,
            receiptType,
            orderId,
            printCondition,
            extendId,
            LocalePreferences.currentLanguage(),
            is_delivery
        )
        // If the content fetch fails, the template is never requested.
        if (contentRes.isFailure) {
            onFailure?.invoke()
            return
        }

        val content = contentRes.getOrThrow()
        val templateRes = queryReceiptsTemplateDetail(shopId, receiptType)
        if (templateRes.isFailure) {
            onFailure?.invoke()
            return
        }

        val template = templateRes.getOrThrow()
        // Content and template are fetched once and reused for every copy; count 2 prints the same
        // receipt twice, while count 0 or a negative count prints nothing even though both
        // requests were made.
        repeat(count) {
            ReceiptPrinter.print(
                content,
                template,
                printerEntity,
                kitchenSetting
            )
        }
    }

    /**
     * 查询打印内容
     */
    suspend fun queryPrintContent(
        shopId: String,
        receiptType: String,
        orderId: String,
        printCondition: String,
        extendId: String,
        language: String,
        is_delivery: Boolean
    ): Result<Map<String, Any?>> {
        // Removed-dish receipts are requested as "food_back"
        val type = if (receiptType == "kitchen_remove_dish") "food_back" else receiptType

        // The delivery flag only chooses the endpoint; both handlers build the same request.
        val response = when (is_delivery) {
            true -> DeliveryQueryPrintContentHandler(
                this,
                shopId,
                type,
                orderId,
                printCondition,
                extendId,
                language
            )()

            false -> QueryPrintContentHandler(
                this,
                shopId,
                type,
                orderId,
                printCondition,
                extendId,
                language
            )()
        }

        // The result is a flat map: dishes_items is kept under its own key, and the entries of
        // other_info and fare are copied to the top level.
        return if (response.code == 0 && response.data != null) {
            val printContent = mutableMapOf<String, Any?>()
            // A value that is missing or of the wrong type is skipped without error, so a
            // zero-code response with none of these keys gives an empty map as a success.
            val dishesItems = response.data?.get("dishes_items")
            if (dishesItems is List<*>) {
                printContent["dishes_items"] = dishesItems
            }
            val otherInfo = response.data?.get("other_info")
            if (otherInfo is Map<*, *>) {
                // The map is cast unchecked to String keys and is not checked key by key.
                printContent.putAll(otherInfo as Map<String, Any?>)
            }
            val fare = response.data?.get("fare")
            if (fare is Map<*, *>) {
                // Fare is merged last and overwrites keys with the same name: with other_info
                // {"total": 10} and fare {"total": 12}, the result holds total = 12. A key named
                // dishes_items inside either map would also replace the list.
                printContent.putAll(fare as Map<String, Any?>)
            }

            Result.success(printContent)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * 查询小票模板详情
     */
    suspend fun queryReceiptsTemplateDetail(
        shopId: String,
        templateType: String,
    ): Result<NewReceiptTemplateModel> {
        // Removed-dish templates are requested as "food_back"
        val type = if (templateType == "kitchen_remove_dish") "food_back" else templateType
        val response = QueryReceiptsTemplateDetailHandler(this, shopId, type)()
        return if (response.code == 0 && response.data != null) {
            // The condition above has already checked data for null before this unwrap.
            Result.success(response.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Builds the print content request for dine-in orders; nonzero codes are reported by
     * observeBaseCodeAndSendReport.
     */
    private class QueryPrintContentHandler(
        private val repository: PrinterRepository,
        private val shopId: String,
        private val receiptType: String,
        private val orderId: String,
        private val printCondition: String,
        private val extendId: String,
        private val language: String,
    ) {
        /**
         * Only shop_id and receipt_type are always sent; each optional field is added only when
         * non-empty, so the default orderId "" sends no order_id key at all.
         */
        suspend operator fun invoke(): BaseModel<Map<String, Any?>> {
            val request = mutableMapOf<String, Any?>("shop_id" to shopId, "receipt_type" to receiptType)
            if (orderId.isNotEmpty()) {
                request["order_id"] = orderId
            }
            if (printCondition.isNotEmpty()) {
                request["print_condition"] = printCondition
            }
            if (extendId.isNotEmpty()) {
                request["extend_id"] = extendId
            }
            if (language.isNotEmpty()) {
                request["language"] = language
            }

            // The API call runs on the IO dispatcher.
            return withContext(Dispatchers.IO) {
                val response = try {
                    repository.printerApi.queryPrintContent(request)
                } catch (exception: Throwable) {
                    // The labelled return leaves only the withContext block, so the error model is
                    // returned from invoke without passing through the code check, which would
                    // report it a second time.
                    return@withContext exception.handleApiError()
                }
                response.observeBaseCodeAndSendReport()
            }
        }
    }

    /**
     * Requests one template by shop and type; the map holds only String values, unlike the content
     * requests.
     */
    private class QueryReceiptsTemplateDetailHandler(
        private val repository: PrinterRepository,
        private val shopId: String,
        private val templateType: String,
    ) {
        suspend operator fun invoke(): BaseModel<NewReceiptTemplateModel> {
            val request = mutableMapOf("shop_id" to shopId, "template_type" to templateType)
            return withContext(Dispatchers.IO) {
                val response = try {
                    repository.printerApi.queryReceiptsTemplateDetail(request)
                } catch (exception: Throwable) {
                    return@withContext exception.handleApiError()
                }
                response.observeBaseCodeAndSendReport()
            }
        }
    }

    /**
     * Same request building and error flow as QueryPrintContentHandler, but calls the delivery
     * content endpoint.
     */
    private class DeliveryQueryPrintContentHandler(
        private val repository: PrinterRepository,
        private val shopId: String,
        private val receiptType: String,
        private val orderId: String,
        private val printCondition: String,
        private val extendId: String,
        private val language: String,
    ) {
        suspend operator fun invoke(): BaseModel<Map<String, Any?>> {
            val request = mutableMapOf<String, Any?>("shop_id" to shopId, "receipt_type" to receiptType)

            if (orderId.isNotEmpty()) {
                request["order_id"] = orderId
            }
            if (printCondition.isNotEmpty()) {
                request["print_condition"] = printCondition
            }
            if (extendId.isNotEmpty()) {
                request["extend_id"] = extendId
            }
            if (language.isNotEmpty()) {
                request["language"] = language
            }

            return withContext(Dispatchers.IO) {
                val response = try {
                    repository.printerApi.queryDeliveryPrintContent(request)
                } catch (exception: Throwable) {
                    return@withContext exception.handleApiError()
                }
                response.observeBaseCodeAndSendReport()
            }
        }
    }

    /**
     * Unlike the handlers above, this one and the ones after it do not switch to Dispatchers.IO
     * themselves and run on the caller's dispatcher.
     */
    private class PrinterTestHandler(private val repository: PrinterRepository, private val params: Map<String, Any?>) {
        suspend operator fun invoke(): BaseModel<Any> {
            val response = try {
                repository.printerApi.printerTest(params)
            } catch (t: Throwable) {
                return t.handleApiError()
            }
            return response.observeBaseCodeAndSendReport()
        }
    }

    /**
     * Used by queryLocalPrinterSetting; params are passed to the API unchanged.
     */
    private class QueryLocalPrinterSettingHandler(
        private val repository: PrinterRepository,
        private val params: Map<String, String>
    ) {
        suspend operator fun invoke(): BaseModel<LocalPrinterModel> {
            val response = try {
                repository.printerApi.queryLocalPrinterSetting(params)
            } catch (t: Throwable) {
                return t.handleApiError()
            }
            return response.observeBaseCodeAndSendReport()
        }
    }

    private class QueryCloudPrinterHandler(
        private val repository: PrinterRepository,
        private val params: Map<String, String>
    ) {
        suspend operator fun invoke(): BaseModel<CloudPrinterModel> {
            val response = try {
                repository.printerApi.queryCloudPrinter(params)
            } catch (t: Throwable) {
                return t.handleApiError()
            }
            return response.observeBaseCodeAndSendReport()
        }
    }

    /**
     * Passes the shop id as a plain argument instead of a request map.
     */
    private class QueryReceiptSettingHandler(
        private val repository: PrinterRepository,
        private val shopId: String,
    ) {
        suspend operator fun invoke(): BaseModel<ReceiptTemplateModel> {
            val response = try {
                repository.printerApi.queryReceiptSetting(shopId)
            } catch (t: Throwable) {
                return t.handleApiError()
            }
            return response.observeBaseCodeAndSendReport()
        }
    }

    private class SaveReceiptSettingHandler(
        private val repository: PrinterRepository,
        private val params: Map<String, Any?>
    ) {
        suspend operator fun invoke(): BaseModel<Any?> {
            val response = try {
                repository.printerApi.saveReceiptSetting(params)
            } catch (t: Throwable) {
                return t.handleApiError()
            }
            return response.observeBaseCodeAndSendReport()
        }
    }

    private class UploadLocalPrinterSettingHandler(
        private val repository: PrinterRepository,
        private val params: Map<String, String>
    ) {
        suspend operator fun invoke(): BaseModel<Any?> {
            val response = try {
                repository.printerApi.uploadLocalPrinterSetting(params)
            } catch (t: Throwable) {
                return t.handleApiError()
            }
            return response.observeBaseCodeAndSendReport()
        }
    }

    /**
     * Sends the QR code URL together with the printer id, which is passed as a string under the
     * key "id".
     */
    private class CloudPrintQRCodeHandler(
        private val repository: PrinterRepository,
        private val shopId: String,
        private val qrCodeUrl: String,
        private val printerId: String
    ) {
        suspend operator fun invoke(): BaseModel<Any?> {
            val response = try {
                repository.printerApi.cloudPrintQRCode(
                    mapOf("shop_id" to shopId, "qr_code_url" to qrCodeUrl, "id" to printerId)
                )
            } catch (t: Throwable) {
                return t.handleApiError()
            }
            return response.observeBaseCodeAndSendReport()
        }
    }
}

// Reports responses whose business code is not 0
private fun <T> BaseModel<T>.observeBaseCodeAndSendReport(): BaseModel<T> {
    // Phase 2 marks a response that arrived but carries a non-zero business code; a zero code
    // returns the model with no logging and leaves TraceContext untouched.
    if (code != 0) {
        val params = mapOf(
            "phase" to 2,
            "code" to code,
            "msg" to msg,
            "reason" to reason,
            "data" to data,
            "xid" to TraceContext.currentXid(),
            "stackTrace" to ApiErrorLogger.currentStackTrace()
        )
        ApiErrorLogger.log("apiErrorHandler", params = params, report = true)
        // The trace context is reset only after a report has been logged.
        TraceContext.reset()
    }
    // The same model is returned, so callers still read its code and decide how to fail.
    return this
}

// Turns a failed request into an error response and reports it
private fun <T> Throwable.handleApiError(): BaseModel<T> {
    // The stack trace is printed before any mapping, so every caught Throwable is written to
    // standard error.
    printStackTrace()
    val isHttpException = this is HttpException
    // Only an HTTP error whose status equals ApiException.UNAUTHORIZED calls
    // SessionManager.onUnauthorized; this happens before the error is logged.
    if (isHttpException && (this as HttpException).code() == ApiException.UNAUTHORIZED) {
        SessionManager.onUnauthorized()
    }
    // Every failure, including non-HTTP ones, is mapped through ApiException, so callers receive
    // a BaseModel instead of an exception.
    val apiException = ApiException.from(this)
    // The returned model takes its code and msg from the ApiException, and the log entry below
    // reuses these values.
    val model: BaseModel<T> = apiException.toResponse()
    // Phase 1 marks a request that failed with a throwable. e.code holds the HTTP status, or an
    // empty string for non-HTTP errors, and cause is the literal text "null" when there is no
    // cause.
    val params = mapOf(
        "phase" to 1,
        "exception" to javaClass.simpleName,
        "e.code" to if (isHttpException) (this as HttpException).code() else "",
        "code" to model.code,
        "msg" to model.msg,
        "type" to apiException.type.name,
        "cause" to (cause?.javaClass?.simpleName ?: "null"),
        "xid" to TraceContext.currentXid(),
        "stackTrace" to ApiErrorLogger.currentStackTrace()
    )
    ApiErrorLogger.log("apiErrorHandler", params = params, report = true)
    // As in the phase 2 path, the trace context is reset only after the report has been logged.
    TraceContext.reset()
    return model
}
