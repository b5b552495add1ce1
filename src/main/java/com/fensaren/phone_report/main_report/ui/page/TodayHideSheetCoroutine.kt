/*
 * Hides the given modal bottom sheet, suspending until the hide animation ends.
 */
package com.fensaren.phone_report.main_report.ui.page

internal suspend fun TodayHideSheetCoroutine(
	sheetState: androidx.compose.material.ModalBottomSheetState
)
{
	sheetState.hide()
}
