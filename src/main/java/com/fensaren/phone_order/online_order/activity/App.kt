/*
 * Draws the online order detail screen from OnlineOrderDetailViewModel. It shows an app bar that
 * closes the activity, then a loading view, the order with its action buttons, or an error view.
 * The buttons depend on the order's status string and call the view model's reject, accept or
 * ready.
 */
package com.fensaren.phone_order.online_order.activity

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_order.R
import com.fensaren.phone_order.online_order.view_model.OnlineOrderDetailViewModel
import orderui.OrderDishes
import widget.AppButton
import widget.CommonAppBar
import widget.LoadErrorView
import widget.LoadingView

/** The live online order page: the order, then accept and reject while new, or ready while being prepared. */
@Composable
fun App() {
    val viewModel = viewModel<OnlineOrderDetailViewModel>()
    // Throws ClassCastException if the composition's context is not an Activity.
    val activity = LocalContext.current as Activity
    val order = viewModel.order.value
    Column(Modifier.fillMaxSize()) {
        CommonAppBar(stringResource(R.string.order_delivery_platform), onBack = { activity.finish() })
        // Loading wins even over a loaded order. Any other load state with a null order shows the
        // error view.
        when {
            viewModel.loadState.value == LoadState.Loading -> LoadingView(Modifier.fillMaxSize())
            order != null -> {
                // weight(1f) gives the dishes the height left over, keeping the button row at the
                // bottom.
                OrderDishes(order, Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(12.dp))
                Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // UNCONFIRMED offers reject and accept side by side, and UNPAID offers only
                    // the ready button. Any other status leaves the padded row empty.
                    when (order.status) {
                        "UNCONFIRMED" -> {
                            AppButton(stringResource(R.string.order_reject), Modifier.weight(1f), ButtonStyle.OutlineAccent) { viewModel.reject() }
                            AppButton(stringResource(R.string.order_accept), Modifier.weight(1f)) { viewModel.accept() }
                        }
                        "UNPAID" -> AppButton(stringResource(R.string.order_status_ready), Modifier.weight(1f)) { viewModel.ready() }
                    }
                }
            }
            else -> LoadErrorView(Modifier.fillMaxSize().padding(top = 64.dp))
        }
    }
}
