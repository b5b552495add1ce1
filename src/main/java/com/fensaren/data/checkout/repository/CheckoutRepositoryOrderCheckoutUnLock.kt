/*
 * Releases an order's checkout lock by shop and order id, returning a BaseModel in every case. A
 * thrown error is printed, may end the session, is converted by ApiException.from and logged as
 * phase 1, then returned early. A received reply reaches the also block and is logged as phase 2
 * only when its code is nonzero. TraceContext is cleared after each log and left untouched on a
 * clean reply.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException
import logging.ApiErrorLogger
import logging.TraceContext
import session.SessionManager

suspend fun CheckoutRepository.orderCheckoutUnLock(shopId: String, orderId: String): BaseModel<Any> {
    return try {
        // Unlock needs only these two keys, unlike the lock call, which also sends the ecr_id and
        // paying_info fields.
        val parameters = mapOf(
            "shop_id" to shopId,
            "order_id" to orderId,
        )
        api.orderCheckoutUnLock(parameters)
    } catch (e: Throwable) {
        e.printStackTrace()
        // Unauthorized: drop the current session
        if (e is HttpException && e.code() == ApiException.UNAUTHORIZED) {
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
        // The xid was already read into the params map above, so clearing afterwards does not
        // strip it from this log.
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
                // Cleared only on the error path, so a reply with code 0 keeps whatever trace
                // context was set.
                TraceContext.clear()
            }
        }
}
