package com.fensaren.phone_report.main_report.ui.page

import android.content.Context
import com.fensaren.phone_report.main_report.model.ReportPageFilterBarStateModel
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import kotlinx.coroutines.launch

internal class FilterItemSelectedLambda(
	private val model: NewReportViewModel,
	private val context: Context,
	private val filterBarState: ReportPageFilterBarStateModel,
	private val tabName: kotlin.jvm.internal.Ref.ObjectRef<String>,
	private val scope: kotlinx.coroutines.CoroutineScope,
	private val sheetState: androidx.compose.material.ModalBottomSheetState
) : (Int) -> Unit
{
	override fun invoke(index: Int)
	{
		// index must be a row of shopDataList and that entry's value must be a String, or this
		// throws and the sheet is left open. tabName.element is read at click time.
		this.model.openReportPage(
			this.context,
			this.filterBarState.shopDataList[index].value as String,
			this.tabName.element
		)
		// hide() suspends, so it is launched after the report call returns.
		this.scope.launch { FilterItemHideSheetCoroutine(this@FilterItemSelectedLambda.sheetState) }
	}
}
