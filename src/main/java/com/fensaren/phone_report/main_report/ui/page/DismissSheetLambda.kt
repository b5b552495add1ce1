/*
 * A click callback that starts a coroutine in the supplied scope to hide the modal bottom sheet.
 * invoke returns without waiting for the animation to finish.
 */
package com.fensaren.phone_report.main_report.ui.page

import kotlinx.coroutines.launch

internal class DismissSheetLambda(
	private val scope: kotlinx.coroutines.CoroutineScope,
	private val sheetState: androidx.compose.material.ModalBottomSheetState
) : () -> Unit
{
	override fun invoke()
	{
		this.scope.launch { DismissSheetCoroutine(this@DismissSheetLambda.sheetState) }
	}
}
