/*
 * Fetches the special operation report from reportApi with the given request map, returning the
 * API's BaseModel or, on failure, one produced from the caught throwable.
 */
package com.fensaren.data.report.repository

import com.fensaren.data.report.model.SpecialOperationReportModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import session.SessionManager
import retrofit2.HttpException

/*  getSpecialOperationReport  */
private suspend fun ReportRepository.getSpecialOperationReport(requestMap: Map<String, Any>): BaseModel<SpecialOperationReportModel> {
    return try {
        reportApi.getSpecialOperationReport(requestMap)
    } catch (throwable: Throwable) {
        // The stack trace is printed for every failure before it is classified.
        throwable.printStackTrace()
        if (throwable is HttpException && throwable.code() == ApiException.UNAUTHORIZED) {
            SessionManager.logout()
        }
        ApiException.fromThrowable(throwable).toResponse()
    }
}
