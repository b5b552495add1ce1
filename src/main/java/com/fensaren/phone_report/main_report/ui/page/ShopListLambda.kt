/*
 * A no-argument click callback that writes "shop_list" into the shared tab-name state and then
 * starts a coroutine in the supplied scope that passes the sheet state to toggleSheet.
 */
package com.fensaren.phone_report.main_report.ui.page

import kotlinx.coroutines.launch

internal class ShopListLambda(
	private val tabName: androidx.compose.runtime.MutableState<String>,
	private val scope: kotlinx.coroutines.CoroutineScope,
	private val sheetState: androidx.compose.material.ModalBottomSheetState
) : () -> Unit
{
	override fun invoke()
	{
		this.tabName.value = "shop_list"
		// The tab name is written before launch, so any observer sees the new tab even if this
		// coroutine is cancelled.
		this.scope.launch { ShopListHideSheetCoroutine(this@ShopListLambda.sheetState) }
	}
}
