/*
 * Calls reportApi for the income report with the caller's request map; on any throwable it prints
 * the trace, logs out on an unauthorized HTTP status, then returns an error BaseModel.
 */
package com.fensaren.data.report.repository

import com.fensaren.data.report.model.PaymentReportModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import session.SessionManager
import retrofit2.HttpException

/*  getIncomeReport  */
private suspend fun ReportRepository.getIncomeReport(requestMap: Map<String, Any>): BaseModel<PaymentReportModel> {
    return try {
        reportApi.getIncomeReport(requestMap)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        if (throwable is HttpException && throwable.code() == ApiException.UNAUTHORIZED) {
            // Logout runs before the return, so the error model still reaches the caller.
            SessionManager.logout()
        }
        ApiException.fromThrowable(throwable).toResponse()
    }
}
