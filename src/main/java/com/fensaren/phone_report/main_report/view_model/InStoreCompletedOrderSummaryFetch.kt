/*
 * Fetches the in-store completed order summary for the filter bar's current start and end times
 * and selected shops, and returns the repository's Result as is, without changing any view-model
 * state.
 */
package com.fensaren.phone_report.main_report.view_model

import com.fensaren.data.report.model.InStoreCompletedOrderSummary

class InStoreCompletedOrderSummaryFetch(
    private val model: NewReportViewModel,
) {
    suspend fun invoke(): Result<InStoreCompletedOrderSummary> =
        model.reportRepository.inStoreCompletedOrderSummary(
            startTime = model.pageFilterBarState.startTimeMillis,
            endTime = model.pageFilterBarState.endTimeMillis,
            shopIds = model.pageFilterBarState.selectedShopIdList,
        )
}
