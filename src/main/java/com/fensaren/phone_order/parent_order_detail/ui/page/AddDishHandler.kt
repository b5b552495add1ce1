package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AddDishHandler(
    private val viewModel: ParentOrderDetailViewModel,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState
) : Function3<String, Long?, Number?, Unit> {
    /**
     * Any Number subtype reaches the view model as Double, so 3 becomes 3.0. A null weight stays
     * null.
     */
    override fun invoke(dishId: String, price: Long?, weight: Number?) {
        // Called before hiding starts, so the dish is added even if the hide is cancelled.
        viewModel.addDishToOrder(dishId, price, weight?.toDouble())
        scope.launch {
            hideAddDishSheetCoroutine(sheetState)
        }
    }
}
