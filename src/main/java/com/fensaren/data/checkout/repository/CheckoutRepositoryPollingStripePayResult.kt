/*
 * Queries a Stripe payment result by pre-checkout id and shop through ghlPayApi, giving callers a
 * BaseModel of PollingStripePayResultModel instead of an exception. A thrown error is converted
 * into that type by toResponse, logged as phase 1 and returned at once. A received reply with a
 * nonzero code is logged as phase 2 in the also block. Both paths clear TraceContext after
 * logging.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.data.checkout.model.PollingStripePayResultModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException
import logging.ApiErrorLogger
import logging.TraceContext
import session.SessionManager

suspend fun CheckoutRepository.pollingStripePayResult(
    preCheckoutId: String,
    shopId: String
): BaseModel<PollingStripePayResultModel> {
    return try {
        // Unlike the other checkout calls, this goes through ghlPayApi and passes the two ids
        // positionally, preCheckoutId first, with no parameter map.
        ghlPayApi.pollingStripePayResult(preCheckoutId,shopId)
    } catch (e: Throwable) {
        e.printStackTrace()
        // Unauthorized: drop the current session
        if (e is HttpException && e.code() == ApiException.UNAUTHORIZED) {
            SessionManager.clear()
        }
        val ex = ApiException.from(e)
        // The type argument matches the declared return type, so the synthesized model can be
        // returned directly from the catch.
        val res = ex.toResponse<PollingStripePayResultModel>()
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
        // The trace id is cleared before the early return, so no later call reuses it.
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
                // Its data field, here a PollingStripePayResultModel, is logged as-is alongside
                // code, msg and reason.
                TraceContext.clear()
            }

        }
}
