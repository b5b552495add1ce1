/*
 * Shows the new-order list in Compose and hands the page's load and refresh calls to its own view
 * model.
 */
package com.fensaren.phone_order.main_order.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import com.fensaren.phone_order.main_order.ui.view.NewOrderListView
import com.fensaren.phone_order.main_order.view_model.NewOrderViewModel
import dagger.hilt.android.AndroidEntryPoint

/** The order tab's new orders: those waiting for the shop to confirm them. */
@AndroidEntryPoint
class NewOrderFragment : Hilt_NewOrderFragment() {
    private val viewModel by viewModels<NewOrderViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply { setContent { NewOrderListView() } }

    /**
     * initPage builds the paged list, then keeps listening for order bus events.
     */
    override fun lazyInit() = viewModel.initPage()

    /**
     * Does not rebuild the list. It only emits a "refresh_order_list" event for the list on screen
     * to act on.
     */
    override fun refresh() = viewModel.refresh()
}
