/*
 * Renders a report screen in Compose. NewReportPage picks a view from the view model's load state,
 * and only a completed load builds PageContentView. That view wraps the page in a modal bottom
 * sheet. The body and the sheet share a MutableState string key: the filter bars write the key and
 * show the sheet, and renderFilterSheet reads it to pick a shop, role, account or time-period
 * picker. Each picker callback hides the sheet and passes the choice to NewReportViewModel.
 * Pull-to-refresh is gated by a flag derived from the scroll position of lazyGridState.
 */
package com.fensaren.phone_report.main_report.ui.page

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.subscription.ui.view.SubscriptionRemindView
import com.fensaren.phone_common.subscription.view_model.SubscriptionRemindViewModel
import com.fensaren.phone_report.R
import com.fensaren.phone_report.main_report.model.AttendanceReportPageFilterBarStateModel
import com.fensaren.phone_report.main_report.model.FilterBarItemModel
import com.fensaren.phone_report.main_report.model.ReportPageFilterBarStateModel
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel
import widget.LoadingView
import widget.EmptyView
import bottomsheet.ModalSheetLayout
import filter.AttendanceFilterBar
import filter.CommonFilterView
import filter.CommonTimePeriodView
import filter.ReportFilterBar
import filter.filterItemBaseHeight
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import theme.PageBackgroundColor

@Composable
fun NewReportPage(fragment: Fragment) {
    // viewModel() with no key resolves against the current ViewModelStoreOwner, so
    // PageContentView's own viewModel() call in the same owner returns this same instance.
    val viewModel: NewReportViewModel = viewModel()
    // Reading .value of the state object makes this composable recompose whenever the load state
    // changes, swapping between the branches below.
    when (viewModel.pageLoadState.value) {
        // Before any load has started nothing is drawn, not even a placeholder.
        LoadState.NoLoading -> {
        }

        LoadState.Loading -> {
            LoadingView(
                modifier = Modifier.fillMaxSize(),
            )
        }

        // Only this branch builds the sheet layout, filter bars and content, so none of that
        // exists while loading or after a non-completed result.
        LoadState.Completed -> {
            PageContentView(fragment)
        }

        else -> {
            // Any LoadState value other than the three above lands here and shows the empty view,
            // pushed 50dp down from the top.
            EmptyView(modifier = Modifier
                .fillMaxSize()
                .padding(top = 50.dp))
        }
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun PageContentView(fragment: Fragment) {
    // The context is passed into the view model for the custom time pickers and for
    // switchReportShop.
    val context = LocalContext.current
    // Used only as the top padding of the content column in renderPageBody.
    val statusBarHeight = SizeUtils.px2dp(BarUtils.getStatusBarHeight().toFloat()).dp
    // Same instance as in NewReportPage, because the owner and class are the same.
    val viewModel: NewReportViewModel = viewModel()
    // activityViewModels scopes the subscription view model to the fragment's activity, so its
    // view state is shared with anything else in that activity using the same class.
    val subscriptionViewModel by fragment.activityViewModels<SubscriptionRemindViewModel>()
    // Both filter-bar state models are fetched once per composition and passed down, although some
    // sheet branches fetch the attendance model from the view model again.
    val reportPageFilterBarStateModel = viewModel.getReportPageFilterBarStateModel()
    val attendanceReportPageFilterBarStateModel = viewModel.getAttendanceReportPageFilterBarStateModel()
    // The key names the sheet to render and starts as "shop_list". remember keeps it across
    // recompositions but not across a recreated composition. A value that matches no branch in
    // renderFilterSheet leaves the sheet empty.
    val currentFilterSheet = remember { mutableStateOf("shop_list") }
    // A one-element plain array rather than state: writes to element 0 trigger no recomposition,
    // and the select_shop click handler reads whatever is stored there at click time.
    val selectedPageName = remember { arrayOf("") }

    // 列表滚动位置决定是否允许下拉刷新
    val lazyGridState = rememberLazyGridState()
    // Starts true so pull-to-refresh is allowed before the flow below emits its first value.
    val isFilterPanelExpand = remember { mutableStateOf(true) }
    // Keyed on the grid state object, so the collector is restarted only if a different
    // LazyGridState instance is supplied.
    LaunchedEffect(lazyGridState) {
        // True only at the exact top: first visible index 0 with offset 0. Index 0 with offset 12
        // gives false, and so does index 1 with offset 0. distinctUntilChanged writes the flag
        // only when it flips, not on every scroll frame.
        snapshotFlow { lazyGridState.firstVisibleItemIndex == 0 && lazyGridState.firstVisibleItemScrollOffset == 0 }
            .distinctUntilChanged()
            .collect { isExpand ->
                isFilterPanelExpand.value = isExpand
            }
    }
    // The layout passes a sheet state and a coroutine scope to both lambdas. The body uses them to
    // show the sheet, and the sheet content uses them to hide it.
    ModalSheetLayout(sheetContent = { filterSheetState, coroutineScope ->
        renderFilterSheet(
            currentFilterSheet,
            viewModel,
            attendanceReportPageFilterBarStateModel,
            reportPageFilterBarStateModel,
            context,
            selectedPageName,
            filterSheetState,
            coroutineScope
        )
    }) { filterSheetState, coroutineScope ->
        renderPageBody(
            viewModel,
            currentFilterSheet,
            isFilterPanelExpand,
            subscriptionViewModel,
            reportPageFilterBarStateModel,
            context,
            fragment,
            selectedPageName,
            statusBarHeight,
            filterSheetState,
            coroutineScope
        )
    }
}

/**
 * Builds the sheet content for the current key. Every branch follows one pattern: a close action
 * only hides the sheet, while a reset or selection also calls the matching view model method.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun renderFilterSheet(
    currentFilterSheet: MutableState<String>,
    viewModel: NewReportViewModel,
    attendanceReportPageFilterBarStateModel: AttendanceReportPageFilterBarStateModel,
    reportPageFilterBarStateModel: ReportPageFilterBarStateModel,
    context: Context,
    selectedPageName: Array<String>,
    filterSheetState: ModalBottomSheetState,
    coroutineScope: CoroutineScope,
) {
    // Branches are plain string matches. A key with no branch renders nothing inside the sheet.
    when (currentFilterSheet.value) {
        "shop_list" -> {
            // Row height is five times filterItemBaseHeight, converted to dp. hide() is a suspend
            // call, so it is launched on the scope; the view model call right after it runs at
            // once, without waiting for the hide animation to finish.
            CommonFilterView(
                itemHeight = (filterItemBaseHeight() * 5).dp,
                data = reportPageFilterBarStateModel.shopDataList,
                currentIndex = reportPageFilterBarStateModel.selectedShopIndex.value,
                onCloseClick = {
                    coroutineScope.launch { filterSheetState.hide() }
                },
                onBottomClick = {
                    coroutineScope.launch { filterSheetState.hide() }
                    viewModel.resetReportShopFilter()
                },
                onItemClickListener = { item ->
                    coroutineScope.launch { filterSheetState.hide() }
                    viewModel.onReportShopSelected(item)
                },
            )
        }


        "attendance_shop_list" -> {
            // The search box shows only when the attendance model's isRoleSupplier flag is true.
            // The flag is read through a fresh getter call rather than the parameter passed in.
            CommonFilterView(
                showSearchBox = viewModel.getAttendanceReportPageFilterBarStateModel().isRoleSupplier,
                itemHeight = (filterItemBaseHeight() * 5).dp,
                data = attendanceReportPageFilterBarStateModel.shopDataList,
                currentIndex = attendanceReportPageFilterBarStateModel.selectedShopIndex.value,
                onCloseClick = {
                    coroutineScope.launch { filterSheetState.hide() }
                },
                onBottomClick = {
                    coroutineScope.launch { filterSheetState.hide() }
                    viewModel.resetAttendanceShopFilter()
                },
                onItemClickListener = { item ->
                    coroutineScope.launch { filterSheetState.hide() }
                    viewModel.onAttendanceShopSelected(item)
                },
            )
        }

        "time_list" -> {
            // The report time picker takes the general filter-bar model. The custom option hides
            // the sheet and then asks the view model to open a time picker with the context.
            CommonTimePeriodView(
                reportPageFilterBarStateModel,
                onCloseClick = {
                    coroutineScope.launch { filterSheetState.hide() }
                },
                onYesterdayClick = {
                    coroutineScope.launch { filterSheetState.hide() }
                    viewModel.selectReportYesterday()
                },
                onTodayClick = {
                    coroutineScope.launch { filterSheetState.hide() }
                    viewModel.selectReportToday()
                },
                onWeekClick = {
                    coroutineScope.launch { filterSheetState.hide() }
                    viewModel.selectReportWeek()
                },
                onMonthClick = {
                    coroutineScope.launch { filterSheetState.hide() }
                    viewModel.selectReportMonth()
                },
                onCustomClick = {
                    coroutineScope.launch { filterSheetState.hide() }
                    viewModel.showReportCustomTimePicker(context)
                }
            )
        }

        "attendance_time_list" -> {
            // Mirrors the time_list branch, but takes the attendance model and calls the
            // attendance-specific view model methods.
            CommonTimePeriodView(
                attendanceReportPageFilterBarStateModel,
                onCloseClick = {
                    coroutineScope.launch { filterSheetState.hide() }
                },
                onYesterdayClick = {
                    coroutineScope.launch { filterSheetState.hide() }
                    viewModel.selectAttendanceYesterday()
                },
                onTodayClick = {
                    coroutineScope.launch { filterSheetState.hide() }
                    viewModel.selectAttendanceToday()
                },
                onWeekClick = {
                    coroutineScope.launch { filterSheetState.hide() }
                    viewModel.selectAttendanceWeek()
                },
                onMonthClick = {
                    coroutineScope.launch { filterSheetState.hide() }
                    viewModel.selectAttendanceMonth()
                },
                onCustomClick = {
                    coroutineScope.launch { filterSheetState.hide() }
                    viewModel.showAttendanceCustomTimePicker(context)
                }
            )
        }


        "select_shop" -> {
            // currentIndex -1 marks no row as selected, and there is no bottom reset action. The
            // chosen shop is switched using whatever selectedPageName[0] holds at click time.
            CommonFilterView(
                showSearchBox = false,
                currentIndex = -1,
                itemHeight = (filterItemBaseHeight() * 5).dp,
                data = reportPageFilterBarStateModel.shopDataList,
                onCloseClick = {
                    coroutineScope.launch { filterSheetState.hide() }
                },
                onItemClickListener = { item ->
                    coroutineScope.launch { filterSheetState.hide() }
                    viewModel.switchReportShop(context, reportPageFilterBarStateModel, item, selectedPageName[0])
                },
            )
        }

        "attendance_role_list" -> {
            // Roles are mapped to FilterBarItemModel on each composition, with a null name
            // becoming "". The mapped list keeps the order of originalRoleList, so
            // selectedRoleIndex lines up with its rows.
            CommonFilterView(
                title = stringResource(id = R.string.attendance_all_roles),
                itemHeight = (filterItemBaseHeight() * 5).dp,
                data = attendanceReportPageFilterBarStateModel.originalRoleList
                    .map { FilterBarItemModel(it.name ?: "", it.id) },
                currentIndex = attendanceReportPageFilterBarStateModel.selectedRoleIndex.value,
                onCloseClick = {
                    coroutineScope.launch { filterSheetState.hide() }
                },
                onBottomClick = {
                    coroutineScope.launch { filterSheetState.hide() }
                    viewModel.resetAttendanceRoleFilter()
                },
                onItemClickListener = { item ->
                    coroutineScope.launch { filterSheetState.hide() }
                    viewModel.onAttendanceRoleSelected(item)
                },
            )
        }

        "attendance_account_list" -> {
            // The list comes from accountListByRole on a freshly fetched attendance model. Its
            // highlighted row comes from selectedAccountIndex on the passed-in model.
            CommonFilterView(
                title = stringResource(id = R.string.attendance_all_staffs),
                itemHeight = (filterItemBaseHeight() * 5).dp,
                data = viewModel.getAttendanceReportPageFilterBarStateModel().accountListByRole,
                currentIndex = attendanceReportPageFilterBarStateModel.selectedAccountIndex.value,
                onCloseClick = {
                    coroutineScope.launch { filterSheetState.hide() }
                },
                onBottomClick = {
                    coroutineScope.launch { filterSheetState.hide() }
                    viewModel.resetAttendanceAccountFilter()
                },
                onItemClickListener = { item ->
                    coroutineScope.launch { filterSheetState.hide() }
                    viewModel.onAttendanceAccountSelected(item)
                },
            )
        }
    }
}

/**
 * Lays out the filter bar, the optional subscription reminder and the refreshable content in one
 * column. The bar's callbacks set the shared sheet key before showing the sheet.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun renderPageBody(
    viewModel: NewReportViewModel,
    currentFilterSheet: MutableState<String>,
    isFilterPanelExpand: MutableState<Boolean>,
    subscriptionViewModel: SubscriptionRemindViewModel,
    reportPageFilterBarStateModel: ReportPageFilterBarStateModel,
    context: Context,
    fragment: Fragment,
    selectedPageName: Array<String>,
    statusBarHeight: Dp,
    filterSheetState: ModalBottomSheetState,
    coroutineScope: CoroutineScope,
) {
    // Modifier order matters. The white background is drawn before the padding, so it fills the
    // status-bar-height strip at the top. The page background comes after the padding and covers
    // only the area below that strip.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .padding(top = statusBarHeight)
            .background(color = PageBackgroundColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // "attendance" selects the attendance filter bar. Every other report type value, including
        // an unexpected one, uses the general report bar.
        val reportState = viewModel.getReportType()
        when (reportState.value) {
            "attendance" -> {
                // The first flag is true only while the sheet's target value is Expanded and the
                // key is attendance_time_list. Using targetValue makes it flip as soon as an
                // animation starts, not when it ends. The second flag is true when there is no
                // subscription reminder state.
                AttendanceFilterBar(
                    filterSheetState.targetValue == ModalBottomSheetValue.Expanded
                            && currentFilterSheet.value == "attendance_time_list",
                    subscriptionViewModel.getViewState().value == null,
                    { sheetKey ->
                        currentFilterSheet.value = sheetKey
                        // The key is written before show() is launched, so the sheet content
                        // recomposes to the requested picker as it opens.
                        coroutineScope.launch { filterSheetState.show() }
                    }
                )
            }

            else -> {
                // Two highlight flags built like the attendance one, one for the shop sheet and
                // one for the time sheet, followed by the shop-filter enable flag and the
                // no-reminder flag.
                ReportFilterBar(
                    filterSheetState.targetValue == ModalBottomSheetValue.Expanded
                            && currentFilterSheet.value == "shop_list",
                    filterSheetState.targetValue == ModalBottomSheetValue.Expanded
                            && currentFilterSheet.value == "time_list",
                    viewModel.isShopFilterEnabled(),
                    subscriptionViewModel.getViewState().value == null,
                    {
                        // Setting the key first makes renderFilterSheet pick the shop list before
                        // the sheet animates in.
                        currentFilterSheet.value = "shop_list"
                        coroutineScope.launch { filterSheetState.show() }
                    },
                    {
                        // Same ordering as the shop callback, for the time-period sheet.
                        currentFilterSheet.value = "time_list"
                        coroutineScope.launch { filterSheetState.show() }
                    }
                )
            }
        }
        // A non-null view state shows the reminder below the filter bar. This is the inverse of
        // the boolean the bars receive.
        val remindViewState = subscriptionViewModel.getViewState().value
        if (remindViewState != null) {
            SubscriptionRemindView(
                tipsContent = remindViewState.tipsContent,
                fragment = fragment
            )
        }
        // 数据内容
        SwipeRefresh(
            state = rememberSwipeRefreshState(viewModel.getRefreshingState().value),
            // 刷新数据
            onRefresh = { viewModel.refreshReportData() },
            modifier = Modifier.fillMaxSize(),
            swipeEnabled = isFilterPanelExpand.value,
            indicator = { state, refreshTrigger ->
                SwipeRefreshIndicator(state = state, refreshTriggerDistance = refreshTrigger)
            },
        ) {
            // The content receives the shared key, sheet state, scope and selectedPageName array,
            // so it can write to the same sheet controls the filter bars use.
            ReportContentView(
                viewModel,
                selectedPageName,
                currentFilterSheet,
                coroutineScope,
                context,
                reportPageFilterBarStateModel,
                filterSheetState
            )
        }
    }
}
