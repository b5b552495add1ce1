/*
 * Wraps the cloud printer API for listing printers and for printing orders, delivery orders and
 * reports, and turns each reply into a Kotlin Result. Each method builds a parameter map and runs
 * the API call on Dispatchers.IO. It catches any throwable, tells SessionManager about an HTTP
 * unauthorized status, and converts the throwable into a response through ApiException. The
 * response code then decides the outcome. The class keeps no state beyond the injected API, which
 * the call classes in this package reach through the internal property.
 */
package com.fensaren.data.order.repository

import api.CloudPrinterApi
import com.fensaren.data.order.exception.CloudPrinterEmptyException
import com.fensaren.data.order.exception.CloudPrinterOfflineException
import com.fensaren.data.order.model.cloud_print.CloudPrinterListModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import session.SessionManager
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CloudPrinterRepository @Inject constructor(
    internal val cloudPrinterApi: CloudPrinterApi
) {
    /**
     * Succeeds only when the code is 0 and data is non-null, so a code-0 reply with no data still
     * fails with CommonApiException. This method never produces the offline or empty-printer
     * exceptions that the print methods use.
     */
    suspend fun getCloudPrinterList(shopId: String): Result<CloudPrinterListModel> {
        val params = mapOf("shop_id" to shopId)
        // Any failure becomes an error response, so the code check below handles both server and
        // transport failures.
        val response = withContext(Dispatchers.IO) {
            try {
                cloudPrinterApi.getCloudPrinterList(params)
            } catch (t: Throwable) {
                t.printStackTrace()
                when (t) {
                    is HttpException -> {
                        // Only an HttpException whose status equals ApiException.UNAUTHORIZED
                        // triggers the session callback; every other throwable is just logged and
                        // converted.
                        if (t.code() == ApiException.UNAUTHORIZED) SessionManager.onUnauthorized()
                    }
                }
                ApiException.fromThrowable(t).toResponse()
            }
        }

        return if (response.code == 0 && response.data != null) {
            // The null check on the line above makes this assertion hold unless data changes
            // between the two reads.
            Result.success(response.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Optional ids that are null or blank are left out of the request rather than sent as empty
     * values. A paperType of "A" is sent as paper_type_list ["A"].
     */
    suspend fun printOrder(
        shopId: String,
        orderId: String?,
        subOrderId: String?,
        orderLevel: String?,
        paperType: String?,
    ): Result<Any?> {
        val params = mutableMapOf<String, Any?>().apply {
            put("shop_id", shopId)
            if (!orderId.isNullOrBlank()) put("order_id", orderId)
            if (!subOrderId.isNullOrBlank()) put("sub_order_id", subOrderId)
            if (!orderLevel.isNullOrBlank()) put("order_level", orderLevel)
            // This check uses isNullOrEmpty while the ids use isNullOrBlank, so a paperType of
            // spaces is still sent.
            if (!paperType.isNullOrEmpty()) put("paper_type_list", listOf(paperType))
        }

        val response = withContext(Dispatchers.IO) {
            try {
                cloudPrinterApi.printOrder(params)
            } catch (t: Throwable) {
                t.printStackTrace()
                when (t) {
                    is HttpException -> {
                        if (t.code() == ApiException.UNAUTHORIZED) SessionManager.onUnauthorized()
                    }
                }
                ApiException.fromThrowable(t).toResponse()
            }
        }

        // Any reply data is discarded; code 0 gives success with null, and every code not listed
        // falls through to CommonApiException.
        return when (response.code) {
            0 -> Result.success(null)
            // printer offline
            15006 -> Result.failure(CloudPrinterOfflineException())
            // no cloud printer available
            27005 -> Result.failure(CloudPrinterEmptyException())
            else -> Result.failure(CommonApiException())
        }
    }

    /**
     * Every key is always sent, and the paper type list goes through unchanged, including an empty
     * list.
     */
    suspend fun printDeliveryOrder(
        shopId: String,
        orderId: String,
        paperType: List<String>,
    ): Result<Any?> {
        val params = mapOf(
            "shop_id" to shopId,
            "order_id" to orderId,
            "paper_type_list" to paperType
        )

        val response = withContext(Dispatchers.IO) {
            try {
                cloudPrinterApi.printDeliveryOrder(params)
            } catch (t: Throwable) {
                t.printStackTrace()
                when (t) {
                    is HttpException -> {
                        if (t.code() == ApiException.UNAUTHORIZED) SessionManager.onUnauthorized()
                    }
                }
                ApiException.fromThrowable(t).toResponse()
            }
        }

        // Same code-to-exception mapping as printOrder, so callers can handle both results the
        // same way.
        return when (response.code) {
            0 -> Result.success(null)
            15006 -> Result.failure(CloudPrinterOfflineException())
            27005 -> Result.failure(CloudPrinterEmptyException())
            else -> Result.failure(CommonApiException())
        }
    }

    /**
     * Sends the time range and report types exactly as given, with no ordering or emptiness check
     * on startTime, endTime or reportTypes.
     */
    suspend fun newPrintReport(
        shopId: String,
        startTime: Long,
        endTime: Long,
        language: String,
        reportTypes: List<String>
    ): Result<Any?> {
        val params = mapOf(
            "shop_id" to shopId,
            "start_time" to startTime,
            "end_time" to endTime,
            "language" to language,
            "report_types" to reportTypes,
        )

        val response = withContext(Dispatchers.IO) {
            try {
                cloudPrinterApi.newPrintReport(params)
            } catch (t: Throwable) {
                t.printStackTrace()
                when (t) {
                    is HttpException -> {
                        if (t.code() == ApiException.UNAUTHORIZED) SessionManager.onUnauthorized()
                    }
                }
                ApiException.fromThrowable(t).toResponse()
            }
        }

        // Reuses the print mapping, so a report can fail as offline or as having no printer, just
        // like an order print.
        return when (response.code) {
            0 -> Result.success(null)
            15006 -> Result.failure(CloudPrinterOfflineException())
            27005 -> Result.failure(CloudPrinterEmptyException())
            else -> Result.failure(CommonApiException())
        }
    }
}
