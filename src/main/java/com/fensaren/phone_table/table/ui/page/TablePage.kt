/*
 * Builds the table list screen. TablePage picks a loading, content or empty view from the view
 * model's load state. PageContentView shows a search bar, a two-column paged grid inside
 * pull-to-refresh, a filter bar, an optional subscription reminder and an order-completed dialog.
 * One paging items object is shared by the event collector, the swipe refresh and the grid. The
 * grid state feeds a scroll-top flow that enables swiping only at the top, and both composables
 * get TableViewModel from the same ViewModelStoreOwner in scope.
 */
package com.fensaren.phone_table.table.ui.page

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.fensaren.phone_common.subscription.ui.view.SubscriptionRemindView
import com.fensaren.phone_common.subscription.view_model.SubscriptionRemindViewModel
import com.fensaren.phone_table.R
import com.fensaren.phone_table.table.ui.view.TablePageFilterBarView
import com.fensaren.phone_table.table.view_model.TableViewModel
import widget.SearchBar
import components.TableHintView
import debug.DebugSettings
import kotlinx.coroutines.flow.distinctUntilChanged
import theme.PageBackgroundColor
import widget.EmptyView
import widget.LoadingView
import dialog.CommonDialog
import com.fensaren.phone_common.model.LoadState as PageLoadState

@Composable
fun TablePage(fragment: Fragment) {
    val viewModel: TableViewModel = viewModel()

    // Any load state other than the three listed falls through to the empty view.
    when (viewModel.loadState().value) {
        PageLoadState.NoLoading -> {
            // 尚未开始加载
        }

        PageLoadState.Loading -> {
            LoadingView(
                modifier = Modifier.fillMaxSize()
            )
        }

        PageLoadState.Completed -> {
            PageContentView(fragment)
        }

        else -> {
            EmptyView(
                Modifier
                    .fillMaxSize()
                    .padding(top = 50.dp)
            )
        }
    }
}

@Composable
private fun PageContentView(
    fragment: Fragment,
) {
    val viewModel: TableViewModel = viewModel()
    // This view model is scoped to the hosting activity, not to this composable.
    val subscriptionRemindViewModel: SubscriptionRemindViewModel by fragment.activityViewModels()
    // pagingData() may be null. Then items is null: no grid is drawn, and both events and
    // pull-to-refresh do nothing.
    val items = viewModel.pagingData()?.collectAsLazyPagingItems()

    // Keyed on the items' hashCode, so collection restarts with the new items object when it
    // changes. With null items the key is 0.
    LaunchedEffect(items?.hashCode() ?: 0) {
        viewModel.eventFlow().collect(PagingItemsEventCollector(items))
    }

    // In debug loading-UI mode, loadData runs once, the first time the refresh load is not
    // Loading. firstLoaded is remembered, so later load-state changes skip it.
    if (DebugSettings.isLoadingUiEnabled) {
        val firstLoaded = remember { mutableStateOf(false) }
        LaunchedEffect(items?.loadState) {
            if (items?.loadState?.refresh !is LoadState.Loading && !firstLoaded.value) {
                firstLoaded.value = true
                DebugSettings.loadData()
            }
        }
    }

    val gridState =
        rememberLazyGridState()
    // 仅当网格位于最顶部时允许下拉刷新
    val isAtFirstItem = remember { mutableStateOf(true) }
    // gridState is remembered, so this collector starts once while the page stays composed.
    // distinctUntilChanged writes state only on transitions. Example: scrolling item 0 from offset
    // 0 to 40 emits false once, and returning to 0 emits true.
    LaunchedEffect(gridState) {
        ScrollTopFlow(snapshotFlow(FirstItemScrollOffsetProvider(gridState)), gridState)
            .distinctUntilChanged()
            .collect(ScrollTopCollector(isAtFirstItem))
    }

    // White is drawn first and PageBackgroundColor over it, so any translucency in the page color
    // blends with white.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .background(Color.White)
                .background(PageBackgroundColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The search text comes from view model state, and each edit goes back through
        // onKeywordChanged.
        SearchBar(text = viewModel.keyword().value, onTextChange = {
            viewModel.onKeywordChanged(it)
        })

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // The spinner shows while the paging refresh is Loading. Top padding is 48dp, or 96dp
            // while a reminder shows, and the reminder itself sits at 48dp, so the grid starts
            // below both overlays.
            SwipeRefresh(
                state = rememberSwipeRefreshState(isRefreshing = items?.loadState?.refresh is LoadState.Loading),
                onRefresh = {
                    items?.refresh()
                },
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = if (subscriptionRemindViewModel.getViewState().value == null) 48.dp else 96.dp),
                swipeEnabled = isAtFirstItem.value,
                indicator = { state, trigger ->
                    SwipeRefreshIndicator(state = state, refreshTriggerDistance = trigger)
                },
                content = {
                    Column {
                        if (DebugSettings.isLoadingUiEnabled) {
                            TableHintView()
                        }
                        if (items != null) {
                            // Two fixed columns, with 16dp padding and 16dp gaps, and cells
                            // supplied by TableGridContent.
                            LazyVerticalGrid(
                                columns = GridCells.Fixed(2),
                                modifier = Modifier.fillMaxSize(),
                                state = gridState,
                                contentPadding = PaddingValues(16.dp),
                                verticalArrangement = Arrangement.spacedBy(16.dp),
                                horizontalArrangement = Arrangement.spacedBy(16.dp),
                                content =
                                    TableGridContent(
                                        items = items,
                                        viewModel = viewModel,
                                    ),
                            )
                        }
                    }
                },
            )

            // Shown only when paging reports the end of appends and there are zero items. It
            // overlays the grid area 100dp from the top.
            if (items != null && items.loadState.append.endOfPaginationReached && items.itemCount == 0) {
                EmptyView(
                    modifier = Modifier.fillMaxSize().padding(top = 100.dp),
                    text = stringResource(R.string.table_no_matching_table),
                )
            }

            // Drawn after the refresh box, so it sits above it at the box's top edge.
            TablePageFilterBarView(
                filterBarStateModel = viewModel.filterBarState(),
                onRefresh = {
                    viewModel.onFilterChanged(it)
                },
            )

            // A non-null reminder state both shows this view and raises the grid's top padding to
            // 96dp.
            if (subscriptionRemindViewModel.getViewState().value != null) {
                SubscriptionRemindView(
                    tipsContent = subscriptionRemindViewModel.getViewState().value!!.tipsContent,
                    fragment = fragment,
                    modifier = Modifier.padding(top = 48.dp),
                )
            }
        }
    }

    // The dialog shows while orderCompleted is true. Confirm only reloads tables, while dismiss
    // and cancel call clearOrder.
    if (viewModel.orderCompleted().value) {
        CommonDialog(
            visible = true,
            message = stringResource(R.string.table_order_completed_tips),
            onConfirm = {
                viewModel.loadTables()
            },
            onDismiss = {
                viewModel.clearOrder()
            },
            onCancel = {
                viewModel.clearOrder()
            },
        )
    }
}
