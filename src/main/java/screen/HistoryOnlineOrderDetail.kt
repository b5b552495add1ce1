/*
 * Shows a past online order: an app bar, then the dishes once the view model holds the order, or
 * otherwise the load error or a spinner. Orders still UNCONFIRMED or UNPAID also get a cancel
 * button. It opens a confirmation dialog, and only confirming asks the view model to cancel.
 */
package screen

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import com.fensaren.phone_order.history_online_order_detail.view_model.HistoryOnlineOrderDetailViewModel
import dialog.CommonDialog
import navigation.Routes
import orderui.OrderDishes
import widget.AppButton
import widget.CommonAppBar
import widget.LoadErrorView
import widget.LoadingView

/** A past online order; [backMain] leaves it for the main screen. */
@Composable
fun HistoryOnlineOrderDetail(backMain: Boolean) {
    val viewModel = viewModel<HistoryOnlineOrderDetailViewModel>()
    // The cast requires the composable to be hosted directly in an Activity; any other context
    // throws.
    val activity = LocalContext.current as Activity
    val cancelAsked = remember { mutableStateOf(false) }
    // The system back key and the bar's arrow share this action. With backMain it opens the main
    // route first, and either way it then finishes this activity.
    val onBack = {
        if (backMain) Routes.open(Routes.build(Routes.MAIN), activity)
        activity.finish()
    }
    BackHandler(onBack = onBack)
    val order = viewModel.order.value
    Column(Modifier.fillMaxSize()) {
        CommonAppBar(stringResource(R.string.order_history_online), onBack = onBack)
        // A loaded order takes priority over the load state. Only with no order does Error show
        // the error view, and any other state shows the spinner.
        when {
            order != null -> {
                OrderDishes(order, Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(12.dp))
                if (order.status == "UNCONFIRMED" || order.status == "UNPAID") {
                    AppButton(stringResource(R.string.print_cancel_order), Modifier.fillMaxWidth().padding(16.dp), ButtonStyle.OutlineAccent) {
                        cancelAsked.value = true
                    }
                }
            }
            viewModel.loadState.value == LoadState.Error -> LoadErrorView(Modifier.fillMaxSize().padding(top = 64.dp))
            else -> LoadingView(Modifier.fillMaxSize())
        }
    }
    CommonDialog(
        visible = cancelAsked.value,
        title = stringResource(R.string.print_cancel_order),
        onConfirm = { cancelAsked.value = false; viewModel.cancelOrder() },
        onCancel = { cancelAsked.value = false },
        onDismiss = { cancelAsked.value = false },
    )
}
