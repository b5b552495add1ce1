/*
 * A three-string callback that closes the bottom sheet and submits the cancel reason type and
 * message, and the middle argument is not used.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ReasonSubmitHandler(
    private val scope: CoroutineScope,
    private val viewModel: ParentOrderDetailViewModel,
    private val sheetState: ModalBottomSheetState
): (String, String, String) -> Unit {
    override fun invoke(selectedReasonType: String, ignored: String, selectedReasonMessage: String) {
        scope.launch {
            ReasonSubmitHideCoroutine(sheetState)

        }
        // This is called without waiting for the launched hide to finish.
        viewModel.submitCancelReason(selectedReasonType, selectedReasonMessage)
    }
}
