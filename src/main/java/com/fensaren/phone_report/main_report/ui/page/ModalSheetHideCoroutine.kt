/*
 * Suspends until toggleSheet finishes acting on the given modal bottom-sheet state.
 */
package com.fensaren.phone_report.main_report.ui.page

import sheet.toggleSheet

internal suspend fun ModalSheetHideCoroutine(
	sheetState: androidx.compose.material.ModalBottomSheetState
)
{
	toggleSheet(sheetState)
}
