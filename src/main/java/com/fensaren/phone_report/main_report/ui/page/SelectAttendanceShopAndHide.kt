/*
 * Callback taking an index: it passes the index to the attendance-shop selection and then starts
 * hiding the bottom sheet.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SelectAttendanceShopAndHide(
    private val model: NewReportViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        model.selectAttendanceShop(index)
        // hide() suspends, so it is launched, and the selection is already applied by this point.
        scope.launch {
            state.hide()
        }
    }
}
