/*
 * A no-argument click callback that writes "attendance_time_list" into the shared tab-name state
 * and then starts a coroutine in the supplied scope that passes the sheet state to toggleSheet.
 */
package com.fensaren.phone_report.main_report.ui.page

import kotlinx.coroutines.launch

internal class AttendanceTimeListLambda(
	private val tabName: androidx.compose.runtime.MutableState<String>,
	private val scope: kotlinx.coroutines.CoroutineScope,
	private val sheetState: androidx.compose.material.ModalBottomSheetState
) : () -> Unit
{
	override fun invoke()
	{
		this.tabName.value = "attendance_time_list"
		// launch returns at once, so the tab name is already set when toggleSheet runs, and invoke
		// never waits for the sheet.
		this.scope.launch { AttendanceTimeHideSheetCoroutine(this@AttendanceTimeListLambda.sheetState) }
	}
}
