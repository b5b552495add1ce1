/*
 * Starts an offline checkout with a caller-built parameter map and turns every outcome into a
 * BaseModel of PreOfflineCheckout. Errors thrown by the call are printed, clear the session on an
 * unauthorized HTTP status, are converted and logged as phase 1, then returned. Replies that
 * arrive are inspected afterwards, and any nonzero code is logged as phase 2. After either log,
 * TraceContext is cleared.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.data.checkout.model.PreOfflineCheckout
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException
import logging.ApiErrorLogger
import logging.TraceContext
import session.SessionManager

suspend fun CheckoutRepository.preOfflineCheckout(
    params: Map<String, Any>
): BaseModel<PreOfflineCheckout> {
    return try {
        // The map is forwarded untouched, so its keys and values are entirely the caller's
        // responsibility.
        api.preOfflineCheckout(params)
    } catch (e: Throwable) {
        e.printStackTrace()
        // Unauthorized: drop the current session
        if (e is HttpException && e.code() == ApiException.UNAUTHORIZED) {
            SessionManager.clear()
        }
        val ex = ApiException.from(e)
        // For a non-HTTP failure, ApiException.from still yields a model, so callers must read its
        // code rather than expect a throw.
        val res = ex.toResponse<PreOfflineCheckout>()
        ApiErrorLogger.log(
            where = "apiErrorHandler", params = mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to res.code,
                "msg" to res.msg,
                "type" to ex.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to TraceContext.xid(),
                "stackTrace" to ApiErrorLogger.stackTrace(),
            ),
            toFirebase = true,
        )
        // Runs after the phase 1 log has captured the xid and stack trace.
        TraceContext.clear()
        return res
    }
        .also { baseModel ->
            // Log responses that carry an error code
            if (baseModel.code != 0) {
                ApiErrorLogger.log(
                    "apiErrorHandler",
                    params = mapOf(
                        "phase" to 2,
                        "code" to baseModel.code,
                        "msg" to baseModel.msg,
                        "reason" to baseModel.reason,
                        "data" to baseModel.data,
                        "xid" to TraceContext.xid(),
                        "stackTrace" to ApiErrorLogger.stackTrace()
                    ),
                    toFirebase = true
                )
                // With code 0 this is skipped, so successful replies neither log nor reset the
                // trace context.
                TraceContext.clear()
            }

        }
}
