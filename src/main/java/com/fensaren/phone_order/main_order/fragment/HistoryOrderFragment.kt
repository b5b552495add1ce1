/*
 * Hosts the order history as two tabs, in-store and online, over a ViewPager2 of child fragments,
 * with a filter button and a right-side drawer. Both history view models are owned here, and the
 * child pages fetch the same instances through their parent, so filters applied in the drawer
 * reload the list on screen. The selected tab index decides which view model the button and drawer
 * act on and which pager page is shown.
 */
package com.fensaren.phone_order.main_order.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.fensaren.phone_common.order.view.RightFilterDrawer
import com.fensaren.phone_order.R
import com.fensaren.phone_order.main_order.view_model.HistoryInStoreOrderViewModel
import com.fensaren.phone_order.main_order.view_model.HistoryOnlineOrderViewModel
import dagger.hilt.android.AndroidEntryPoint
import modifiers.appClickable
import theme.BodyStyle
import theme.PrimaryColor
import theme.TextSecondary

/** The order tab's history: in-store and online orders, each with its filter drawer. */
@AndroidEntryPoint
class HistoryOrderFragment : Hilt_HistoryOrderFragment() {
    /**
     * The default owner is this fragment. HistoryInStoreOrderFragment and
     * HistoryOnlineOrderFragment get these same two instances through requireParentFragment().
     */
    private val inStore by viewModels<HistoryInStoreOrderViewModel>()
    private val online by viewModels<HistoryOnlineOrderViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply { setContent { HistoryContent() } }

    @Composable
    private fun HistoryContent() {
        // Tab index: 0 is in-store and 1 is online. remember keeps it across recompositions but
        // not across a new view from onCreateView, where it starts at 0 again together with a new
        // pager.
        val page = remember { mutableIntStateOf(0) }
        // The filter button and drawer follow the selected tab. For example, index 1 gives the
        // online view model, whose drawer holds the delivery status and delivery method groups.
        val filters = if (page.intValue == 0) inStore else online
        Box(Modifier.fillMaxSize()) {
            Column(Modifier.fillMaxSize()) {
                Row(Modifier.background(Color.White), verticalAlignment = Alignment.CenterVertically) {
                    TabRow(page.intValue, Modifier.weight(1f), backgroundColor = Color.White, contentColor = PrimaryColor) {
                        listOf(R.string.order_history_in_store, R.string.order_history_online).forEachIndexed { index, title ->
                            Tab(
                                selected = index == page.intValue,
                                onClick = { page.intValue = index },
                                text = { Text(stringResource(title), style = BodyStyle) },
                                unselectedContentColor = TextSecondary,
                            )
                        }
                    }
                    // Opens the drawer of the current tab's view model only.
                    Text(
                        stringResource(R.string.order_filter),
                        style = BodyStyle.copy(color = PrimaryColor),
                        modifier = Modifier.padding(horizontal = 16.dp).appClickable { filters.show() },
                    )
                }
                // factory builds the pager once. update runs on recomposition and moves the pager
                // to page.intValue without animation, so picking a tab switches the page.
                AndroidView(
                    modifier = Modifier.fillMaxSize(),
                    factory = { context ->
                        ViewPager2(context).apply {
                            // Swiping is off because a swipe would change the pager without
                            // updating page. The tab row, filter button and drawer would then stay
                            // on the other list.
                            isUserInputEnabled = false
                            // Built with this fragment, so the pages live in its child fragment
                            // manager and requireParentFragment() in them returns this fragment.
                            adapter = object : FragmentStateAdapter(this@HistoryOrderFragment) {
                                // Two pages, matching the two tabs and the index mapping of page.
                                override fun getItemCount() = 2

                                override fun createFragment(position: Int): Fragment =
                                    if (position == 0) HistoryInStoreOrderFragment() else HistoryOnlineOrderFragment()
                            }
                        }
                    },
                    update = { it.setCurrentItem(page.intValue, false) },
                )
            }
            // Drawn after the Column inside the Box, so it lies over the tabs and pager. It takes
            // its visibility and groups from the current tab's view model.
            RightFilterDrawer(filters)
        }
    }
}
