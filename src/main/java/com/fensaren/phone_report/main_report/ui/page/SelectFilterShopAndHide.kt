/*
 * Item-click handler for a shop list: passes the clicked index to the view model's shop filter,
 * then hides the bottom sheet.
 */
package com.fensaren.phone_report.main_report.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SelectFilterShopAndHide(private val viewModel: NewReportViewModel, private val scope: CoroutineScope, private val state: ModalBottomSheetState)
    : (Int) -> Unit {
    override fun invoke(index: Int) {
        viewModel.selectFilterShop(index)
        scope.launch { state.hide() }
    }
}
