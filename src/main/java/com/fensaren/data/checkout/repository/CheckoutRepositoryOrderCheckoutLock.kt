/*
 * Sends a checkout-lock request for one order and always hands back a BaseModel: the server's
 * reply, or one built from the thrown error. Thrown errors leave through the catch's return, and
 * received replies continue into the also block. Each log reads TraceContext.xid before
 * TraceContext.clear runs.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException
import logging.ApiErrorLogger
import logging.TraceContext
import session.SessionManager

/**
 * Any failure of the call is turned into a BaseModel through ApiException and returned, not
 * rethrown. Phase 1 marks thrown errors and phase 2 marks a nonzero code inside a received
 * response.
 */
suspend fun CheckoutRepository.orderCheckoutLock(
    shopId: String, orderId: String,ecrId:String,payingInfo:String
): BaseModel<Any> {
    return try {
        // All four values are passed through unchecked, so an empty orderId or payingInfo is not
        // caught here.
        val parameters = mapOf(
            "shop_id" to shopId,
            "order_id" to orderId,
            "ecr_id" to ecrId,
            "paying_info" to payingInfo
        )
        api.orderCheckoutLock(parameters)
    } catch (e: Throwable) {
        e.printStackTrace()
        // Unauthorized: drop the current session
        if (e is HttpException && e.code() == ApiException.UNAUTHORIZED) {
            // Only an HTTP status equal to ApiException.UNAUTHORIZED ends the session. An
            // unauthorized code inside a received body does not.
            SessionManager.clear()
        }
        val ex = ApiException.from(e)
        val res = ex.toResponse<Any>()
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
        TraceContext.clear()
        // This return exits the whole function, so the also block below never runs for this
        // synthesized model and it is not logged again as phase 2.
        return res
    }
        .also { baseModel ->
            // Log responses that carry an error code
            if (baseModel.code != 0) {
                // A reply with code 0 passes silently. Any other code, for example 1, is logged
                // here and still returned to the caller unchanged.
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
                TraceContext.clear()
            }
        }
}
