/*
 * Loads in-store order details for the filter bar's current time range and shop selection, stores
 * a successful result in the view model, and returns the same Result to the caller.
 */
package com.fensaren.phone_report.main_report.view_model

import com.fensaren.data.report.model.InStoreOrderDetailModel

class InStoreOrderDetailFetch(
    private val model: NewReportViewModel,
) {
    suspend fun invoke(): Result<InStoreOrderDetailModel> =
        model.reportRepository.getInStoreOrderDetail(
            startTime = model.pageFilterBarState.startTimeMillis,
            endTime = model.pageFilterBarState.endTimeMillis,
            shopIds = model.pageFilterBarState.selectedShopIdList,
        ).onSuccess {
            // Runs only on success, so a failed fetch leaves the view model's existing detail in
            // place and the failure is reported only through the returned Result.
            model.updateInStoreOrderDetail(it)
        }
}
