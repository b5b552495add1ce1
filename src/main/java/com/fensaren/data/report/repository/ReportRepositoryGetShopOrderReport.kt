/*
 * Wraps the reportApi shop order report call so that an unauthorized HTTP response also logs the
 * session out before the error model is returned.
 */
package com.fensaren.data.report.repository

import com.fensaren.data.report.model.ShopOrderReportModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import session.SessionManager
import retrofit2.HttpException

/*  getShopOrderReport  */
private suspend fun ReportRepository.getShopOrderReport(requestMap: Map<String, Any>): BaseModel<ShopOrderReportModel> {
    // Callers get a BaseModel on both paths, since every failure is caught and converted.
    return try {
        reportApi.getShopOrderReport(requestMap)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        if (throwable is HttpException && throwable.code() == ApiException.UNAUTHORIZED) {
            SessionManager.logout()
        }
        // For example, an HttpException with the unauthorized code first calls
        // SessionManager.logout() and then reaches this line, while any other throwable reaches it
        // directly.
        ApiException.fromThrowable(throwable).toResponse()
    }
}
