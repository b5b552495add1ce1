/*
 * Renders one sub-order from the Compose state of SubOrderDetailViewModel. While no sub-order is
 * held it shows a loading view, or an error view once loadState is Error. After loading it shows
 * the scrolling dish list and, only for status "UNCONFIRMED", a row of cancel and confirm buttons.
 * Confirm calls the view model at once. Cancel only raises a local flag that shows a dialog, and
 * the view model's cancel runs only from that dialog's confirm.
 */
package com.fensaren.phone_order.sub_order_detail.activity

import android.app.Activity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_order.R
import com.fensaren.phone_order.sub_order_detail.view_model.SubOrderDetailViewModel
import dialog.CommonDialog
import orderui.SubOrderItem
import suborder.SubOrderTitles
import widget.AppButton
import widget.CommonAppBar
import widget.LoadErrorView
import widget.LoadingView

/** The sub-order page: its dishes, and confirm or cancel while it waits for confirmation. */
@Composable
fun SubOrderDetailPage() {
    val viewModel = viewModel<SubOrderDetailViewModel>()
    // The cast throws if the composition is not hosted by an Activity; back finishes that
    // activity.
    val activity = LocalContext.current as Activity
    // remember keeps the flag across recompositions, but not across recreation of the activity.
    val cancelAsked = remember { mutableStateOf(false) }
    val subOrder = viewModel.subOrder.value
    Column(Modifier.fillMaxSize()) {
        CommonAppBar(stringResource(R.string.order_sub_order_detail), onBack = { activity.finish() })
        // A held sub-order is checked first, so the error view only shows when nothing has loaded;
        // Idle and Loading both fall to the loading view.
        when {
            subOrder != null -> {
                // weight(1f) gives the list the height left over, so the button row stays pinned
                // below it.
                Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(12.dp)) {
                    SubOrderItem(SubOrderTitles.titleOf(subOrder), subOrder.create_at, subOrder.type, subOrder.dishes_item_info?.items)
                }
                // Only this status gets actions; any other status shows the dishes alone.
                if (subOrder.status == "UNCONFIRMED") {
                    Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        AppButton(stringResource(R.string.order_cancel_sub_order), Modifier.weight(1f), ButtonStyle.OutlineAccent) {
                            cancelAsked.value = true
                        }
                        AppButton(stringResource(R.string.order_confirm_sub_order), Modifier.weight(1f)) { viewModel.confirm() }
                    }
                }
            }
            viewModel.loadState.value == LoadState.Error -> LoadErrorView(Modifier.fillMaxSize().padding(top = 64.dp))
            else -> LoadingView(Modifier.fillMaxSize())
        }
    }
    // The dialog sits outside the Column, so it can show whichever branch is drawn; each of its
    // three exits clears the flag, and only confirm also cancels.
    CommonDialog(
        visible = cancelAsked.value,
        title = stringResource(R.string.order_cancel_sub_order_tips),
        onConfirm = { cancelAsked.value = false; viewModel.cancel() },
        onCancel = { cancelAsked.value = false },
        onDismiss = { cancelAsked.value = false },
    )
}
