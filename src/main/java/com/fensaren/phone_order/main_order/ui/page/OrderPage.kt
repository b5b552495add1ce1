/*
 * Builds the order screen in Compose. It shows a header, tablet-only subscription and guide
 * banners, and a body chosen by the order view model's load state, with optional attendance and
 * call-service entries overlaid at the bottom left. The body hosts a ViewPager2 through
 * AndroidView, filled by OrderPagerAdapter from the view model's tabs and kept in step with
 * currentTabIndex on recomposition. Each composable calls viewModel() under the same store owner,
 * so they share one OrderViewModel; subscription state comes from the activity-scoped view model
 * of the passed fragment.
 */
package com.fensaren.phone_order.main_order.ui.page

import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.viewpager2.widget.ViewPager2
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.subscription.ui.view.SubscriptionRemindView
import com.fensaren.phone_common.subscription.view_model.SubscriptionRemindViewModel
import com.fensaren.phone_order.R
import com.fensaren.phone_order.main_order.adapter.OrderPagerAdapter
import com.fensaren.phone_order.main_order.view_model.OrderViewModel
import widget.LoadErrorView
import component.QuickCallServiceView
import widget.LoadingView
import device.DeviceService
import ext.orFalse
import flavor.FlavorConfigService
import floating.FloatingButtonService
import hidetable.HideTableService
import icon.IconConfig
import modifiers.appClickable
import util.Utils
import widget.GuideBannerView
import widget.OrderPageCartInfoView
import widget.OrderPageHeader
import widget.SubscriptionRemindDefaultBannerView

@Composable
fun OrderPage(fragment: Fragment) {
    val viewModel: OrderViewModel = viewModel()
    // Scoped to the fragment's activity, so this state is shared with other fragments of that
    // activity.
    val subscriptionViewModel: SubscriptionRemindViewModel by fragment.activityViewModels()
    Box {
        Column(modifier = Modifier.fillMaxSize()) {
            OrderPageHeader()
            if (DeviceService.isTablet.orFalse()) {
                // The flavor flag must be on and progress at most 0.3, so 0.25 shows the default
                // banner and 0.31 hides it.
                if (FlavorConfigService.enableTabletPayScreenShow.value && viewModel.progress.value <= 0.3f) {
                    SubscriptionRemindDefaultBannerView()
                }

                subscriptionViewModel.viewState.value?.let {
                    SubscriptionRemindView(tipsContent = it.tipsContent, fragment = fragment)
                }
                // Needs loaded banner data and no bottom menu.
                if (viewModel.guideBanner.value != null && !DeviceService.hasBottomMenu) {
                    GuideBannerView()
                }
            }
            PageContentRootView(fragment)
        }
        // Declared after the Column inside the Box, so these entries draw on top of the page. The
        // Column is composed only when at least one entry is enabled.
        if (viewModel.attendanceSettingEnabled.value || viewModel.callServiceEntryEnabled.value) {
            // A bottom menu adds 44dp of bottom padding, which lifts the entries above it.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 5.dp, bottom = if (DeviceService.hasBottomMenu) 44.dp else 0.dp)
            ) {
                if (viewModel.attendanceSettingEnabled.value) {
                    Image(
                        modifier = Modifier
                            .size(82.dp)
                            .appClickable {
                                // requireActivity throws if the fragment is detached when the
                                // click fires.
                                Utils.presentLaunchContainer(
                                    fragment.requireActivity(),
                                    "attendance"
                                )
                            },
                        painter = painterResource(id = R.drawable.ic_attendance_entry),
                        contentDescription = null
                    )
                }
                if (viewModel.callServiceEntryEnabled.value) {
                    QuickCallServiceView(
                        modifier = Modifier
                            .appClickable {
                                HideTableService.menuClickAction()
                            },
                        floatingButtonSettings = FloatingButtonService.floatingButton.value,
                        costTextOffsetY = (-12).dp,
                        costTextLeftMargin = 8.dp,
                        orderPageLeftIconOffsetX = (-2).dp,
                        orderPageLeftIconOffsetY = 8.dp,
                        iconConfig = IconConfig.gradient()
                    )
                }
            }
        }
    }
}

@Composable
private fun PageContentRootView(parentFragment: Fragment) {
    val pageViewModel: OrderViewModel = viewModel()
    // NoLoading draws nothing, and any state other than the three listed falls to the error view.
    when (pageViewModel.loadState.value) {
        LoadState.NoLoading -> {
        }
        LoadState.Loading -> {
            LoadingView(modifier = Modifier.fillMaxSize())
        }
        LoadState.Completed -> {
            PageContentView(parentFragment)
        }
        else -> {
            LoadErrorView(Modifier.fillMaxSize().padding(top = 50.dp))
        }
    }

}

@Composable
private fun PageContentView(parentFragment: Fragment) {
    val pageViewModel: OrderViewModel = viewModel()
    // With no tabs there is nothing to page, so the error view is shown with a larger top offset.
    if (pageViewModel.tabs.size > 0) {
        // Holds the view built in the factory below. It is null on first composition, so the let
        // block only acts on later recompositions, since the factory runs once.
        var pager: ViewPager2? by remember { mutableStateOf(null) }
        val index = pageViewModel.currentTabIndex
        pager?.let {
            // Later index changes reach the pager only here, and they jump without animation.
            it.setCurrentItem(index, false)
            // The limit is compared first so it is set only when the tab count changed. Equal to
            // the tab count, it keeps every page alive.
            if (it.offscreenPageLimit != pageViewModel.tabs.size) {
                it.offscreenPageLimit = pageViewModel.tabs.size
            }
        }
        // Stretch the pager to full height again whenever the progress changes
        LaunchedEffect(pageViewModel.progress.value) {
            // Keyed on progress, so this reruns only when progress changes.
            pager?.let { it.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT }
        }
        Row(modifier = Modifier.fillMaxSize(), verticalAlignment = Alignment.Top) {
            OrderPageCartInfoView()
            AndroidView(
                factory = { context ->
                    ViewPager2(context).apply {
                        adapter = OrderPagerAdapter(parentFragment, pageViewModel.tabs)
                        // Swiping is off, so pages change only through currentTabIndex.
                        isUserInputEnabled = false
                        setCurrentItem(index)
                        offscreenPageLimit = pageViewModel.tabs.size
                        // Writing the state makes readers of pager recompose, which lets the let
                        // block above start syncing.
                        pager = this
                    }
                }
            )
        }
    } else {
        LoadErrorView(Modifier.fillMaxSize().padding(top = 164.dp))
    }
}
