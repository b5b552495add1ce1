/*
 * Shows unpaid orders in a Compose screen. On view creation, a coroutine loads and then observes
 * the orders through the view model, and refresh asks the same view model to reload.
 */
package com.fensaren.phone_order.main_order.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.fensaren.phone_order.main_order.view_model.UnpaidOrderViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class UnpaidOrderFragment : Hilt_UnpaidOrderFragment() {
    private val viewModel by viewModels<UnpaidOrderViewModel>()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // This is tied to the fragment's lifecycle, not the view's. A new coroutine starts each
        // time onCreateView runs, and loading comes before observing inside it.
        lifecycleScope.launchWhenCreated {
            viewModel.loadUnpaidOrders()
            viewModel.observeUnpaidOrders()
        }

        return ComposeView(requireContext()).apply {
            setContent {
                UnpaidOrderScreen()
            }
        }
    }

    override fun refresh() {
        viewModel.refreshUnpaidOrders()
    }
}
