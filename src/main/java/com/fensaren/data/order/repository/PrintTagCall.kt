/*
 * Runs the tag print request in the caller's coroutine context, with no dispatcher switch. Any
 * throwable is logged, and an HTTP unauthorized status notifies SessionManager. The converted
 * error response is returned, so callers always get a BaseModel.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException
import session.SessionManager

internal class PrintTagCall(
    private val repository: CloudPrinterRepository,
    private val params: Map<String, Any?>
) {
    suspend operator fun invoke(): BaseModel<Any> {
        return try {
            repository.cloudPrinterApi.printTag(params)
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
}
