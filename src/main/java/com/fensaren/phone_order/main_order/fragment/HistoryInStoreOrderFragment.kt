/*
 * Shows the in-store history page in Compose, sharing its view model with the parent fragment. The
 * parent's filter button and drawer and this list therefore read and change the same state.
 */
package com.fensaren.phone_order.main_order.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.fensaren.phone_order.main_order.ui.view.HistoryInStoreOrderPage
import com.fensaren.phone_order.main_order.view_model.HistoryInStoreOrderViewModel
import dagger.hilt.android.AndroidEntryPoint

/** A page of the history tab; its view model belongs to the history tab, which opens the filter drawer. */
@AndroidEntryPoint
class HistoryInStoreOrderFragment : Hilt_HistoryInStoreOrderFragment() {
    /**
     * Scoped to the parent, so this is the same instance as HistoryOrderFragment's inStore, and
     * filters applied there reload this list.
     */
    private val viewModel by viewModels<HistoryInStoreOrderViewModel>(ownerProducer = { requireParentFragment() })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                // With the parent as LocalViewModelStoreOwner, view model lookups inside the page
                // return that shared instance rather than one owned by this fragment.
                CompositionLocalProvider(LocalViewModelStoreOwner provides requireParentFragment()) { HistoryInStoreOrderPage() }
            }
        }

    /**
     * initPage builds the list and then keeps listening for order bus events in the view model's
     * scope.
     */
    override fun lazyInit() = viewModel.initPage()
}
