/*
 * Runs the print report request in the caller's coroutine context, with no dispatcher switch. Any
 * throwable is logged, and an HTTP unauthorized status notifies SessionManager. The converted
 * error response is returned instead of rethrowing.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException
import session.SessionManager

internal class PrintReportCall(
    private val repository: CloudPrinterRepository,
    private val params: Map<String, Any?>
) {
    suspend operator fun invoke(): BaseModel<Any> {
        return try {
            repository.cloudPrinterApi.printReport(params)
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
