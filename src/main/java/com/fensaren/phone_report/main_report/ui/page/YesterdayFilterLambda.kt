/*
 * A click callback that asks the view model to select the Yesterday time filter and then starts a
 * coroutine in the supplied scope to hide the modal bottom sheet.
 */
package com.fensaren.phone_report.main_report.ui.page

import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import kotlinx.coroutines.launch

internal class YesterdayFilterLambda(
	private val model: NewReportViewModel,
	private val scope: kotlinx.coroutines.CoroutineScope,
	private val sheetState: androidx.compose.material.ModalBottomSheetState
) : () -> Unit
{
	override fun invoke()
	{
		this.model.selectFilterTimeType(com.fensaren.phone_report.main_report.model.ReportFilterTimeType.Yesterday)
		// The filter is already applied at this point, so it stays in place even if the scope is
		// cancelled before the sheet hides.
		this.scope.launch { YesterdayHideSheetCoroutine(this@YesterdayFilterLambda.sheetState) }
	}
}
