/*
 * Clears the chosen report filter, then closes the modal bottom sheet, for use as a plain click
 * callback.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
class ClearFilterAction(
    val viewModel: NewReportViewModel,
    val scope: CoroutineScope,
    val sheetState: ModalBottomSheetState
) : () -> Unit {

    override fun invoke() {
        viewModel.selectFilterIndex(-1)
        // hide() suspends while the sheet animates, so it runs in the given scope.
        scope.launch {
            sheetState.hide()
        }
    }
}
