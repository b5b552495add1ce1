/*
 * Shows a paged list of call-service requests, first choosing between nothing, a loading view, the
 * list or an error view from the view model's load state. The list view collects paging data from
 * CallServiceViewModel and refreshes it on pull-down or when the view model emits a
 * "refresh_order_list" event. Pull-down is only enabled while the list sits at its very top. Each
 * row is drawn as an unhandled card with a handle action or as a read-only handled card, chosen by
 * the view model's service status. A floating button opens a confirm dialog that sends the record
 * ids of the loaded items to the view model's batch-handle call.
 */
package com.fensaren.phone_manage.call_service.ui.page

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.items

import com.blankj.utilcode.util.TimeUtils
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.fensaren.data.manage.model.CallServiceListItemModel
import com.fensaren.phone_common.model.LoadState as PhoneLoadState
import com.fensaren.phone_manage.R
import com.fensaren.phone_manage.call_service.view_model.CallServiceViewModel

import modifiers.appClickable

import kotlinx.coroutines.flow.distinctUntilChanged

import theme.ActionBackground
import theme.BodyStyle
import theme.ButtonTextStyle
import theme.CardShape
import theme.PageBackground
import theme.TagShape
import theme.TagTextStyle
import theme.TextHighlight
import theme.TextPrimary
import theme.TextSecondary
import theme.TextWarning
import theme.TitleStyle

import time.TimeUtils as TimeFormatter

import dialog.CommonDialog
import widget.LoadErrorView
import widget.LoadingView
import widget.PagingFooter

/**
 * NoLoading draws nothing and Completed draws the list. Any state other than NoLoading, Loading or
 * Completed falls to the error view, pushed 50dp down. viewModel() without a key returns the same
 * instance for the same owner, so PageContentView works on this same view model.
 */
@Composable
fun CallServicePage() {
    val vm: CallServiceViewModel = viewModel()
    when (vm.loadState.value) {
        PhoneLoadState.NoLoading -> Unit
        PhoneLoadState.Loading -> LoadingView(modifier = Modifier.fillMaxSize())
        PhoneLoadState.Completed -> PageContentView()
        else -> LoadErrorView(modifier = Modifier.fillMaxSize().padding(top = 50.dp))
    }
}

@Composable
private fun PageContentView() {
    val vm: CallServiceViewModel = viewModel()
    // getPagingData may return null. In that case nothing is listed, the floating button stays
    // hidden because the item count counts as 0, and a confirm would send an empty list.
    val pagerList = vm.getPagingData()?.collectAsLazyPagingItems()

    // Keyed on the paging items' hash, with 0 when null, so the collector restarts whenever a
    // different items object appears and always refreshes the current one. Null or empty events
    // are skipped, and any event name other than "refresh_order_list" is ignored.
    LaunchedEffect(pagerList?.hashCode() ?: 0) {
        vm.eventFlow.collect {
            if (!it?.event.isNullOrEmpty()) {
                when(it?.event) {
                    "refresh_order_list" -> pagerList?.refresh()
                }
            }
        }
    }

    // Drives the dialog's visibility: the floating button sets it, and every dialog exit clears
    // it.
    val selectAll = remember { mutableStateOf(false) }
    val lazyState = rememberLazyListState()
    // Starts true to match the initial scroll position, so pull-down works before the snapshot
    // flow first emits.
    val isTopReached = remember { mutableStateOf(true) }
    // Track whether the list is scrolled to its very top
    LaunchedEffect(lazyState) {
        // Both checks are needed: index 0 with offset 12 means the first row is partly scrolled
        // off, which gives false. distinctUntilChanged writes state only when the answer flips,
        // not on every scroll frame.
        snapshotFlow { lazyState.firstVisibleItemScrollOffset == 0 && lazyState.firstVisibleItemIndex == 0 }
            .distinctUntilChanged()
            .collect { isTopReached.value = it }
    }

    Box {
        // The spinner follows the paging refresh state, so it also shows for refreshes started by
        // the event collector, not only by a swipe.
        SwipeRefresh(
            modifier = Modifier.fillMaxSize(),
            state = rememberSwipeRefreshState(isRefreshing = pagerList?.loadState?.refresh is LoadState.Loading),
            // pull-to-refresh only while the list is at the top
            swipeEnabled = isTopReached.value,
            onRefresh = { pagerList?.refresh() },
            indicator = { state, trigger ->
                SwipeRefreshIndicator(state = state, refreshTriggerDistance = trigger)
            }
        ) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .background(PageBackground),
                state = lazyState,
                contentPadding = PaddingValues(vertical = 16.dp, horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // paging items
                pagerList?.let { pagerList ->
                    items(pagerList) { listItem ->
                        val item = listItem!!
                        // The status is read again for each row. A handle tap passes only this
                        // row's record_id to updateCallServiceRecordStatus.
                        if (vm.getServiceStatus() == "unhandled")
                            UnhandledItem(item = item, onClick = { vm.updateCallServiceRecordStatus(item.record_id) })
                        else
                            HandledItem(item = item)
                    }
                    // Added after the paged rows as one last list entry, with a
                    // CircularProgressIndicator as PagingFooter's loading content.
                    item {
                        PagingFooter(pagerList, loadingContent = { CircularProgressIndicator() })
                    }
                }
            }
        }
        // Appears only for the unhandled status when at least one item is present. It is declared
        // after SwipeRefresh inside the Box, so it is drawn over the list at the bottom-end
        // corner.
        if (vm.getServiceStatus() == "unhandled" && (pagerList?.itemCount ?: 0) > 0) {
            Image(
                painter = painterResource(id = R.drawable.ic_service_request_select_all),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(32.dp)
                    .size(54.dp)
                    .appClickable(
                        onClick = {
                            selectAll.value = true
                        }
                    )
            )
        }
    }
    // Sits outside the Box and is shown whenever selectAll is true. Confirm hides the dialog
    // first, then sends the ids from itemSnapshotList, which holds only the pages loaded so far. A
    // null placeholder there becomes an empty-string id.
    CommonDialog(
        visible = selectAll.value,
        title = stringResource(R.string.manage_mark_all_handled),
        onConfirm = {
            selectAll.value = false
            vm.batchHandleCallServiceRecord(pagerList?.itemSnapshotList?.map { it?.record_id ?:"" }?.toList() ?: emptyList())
        },
        onDismiss = { selectAll.value = false },
        onCancel = {selectAll.value = false}
    )
}

@Composable
private fun UnhandledItem(item: CallServiceListItemModel, onClick: () -> Unit) {
    // Integer division floors the age: an update_at 299,999 ms ago gives 299 s and then 4 minutes,
    // which is highlighted. At 300,000 ms it gives 5 minutes, which is a warning. A future
    // update_at gives a negative value, which is still below 5.
    val diffMinutes = ((System.currentTimeMillis() - item.update_at)/ 1000 / 60).toInt()
    // The fixed 116dp height lets both columns fill the card's full height through fillMaxHeight.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(116.dp)
            .clip(CardShape)
            .background(Color.White),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // weight(1f) gives the text column all the width left over after the 92dp action column.
        Column(modifier = Modifier.weight(1f).fillMaxHeight().padding(16.dp)) {
            Text(
                text = item.table_num,
                modifier = Modifier.fillMaxWidth(),
                style = TitleStyle.copy(color = TextPrimary),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                text = item.request_option,
                modifier = Modifier.fillMaxWidth(),
                style = BodyStyle.copy(color = TextPrimary),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Spacer(modifier = Modifier.height(8.dp))
            // The text color switches at 5 minutes, the same threshold as the diffMinutes check
            // above.
            Text(
                text = TimeFormatter.formatMinutesAgo(diffMinutes),
                modifier = Modifier.fillMaxWidth(),
                style = BodyStyle.copy(color = if (diffMinutes < 5) TextHighlight else TextWarning),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }

        // The whole right column is the tap target, so a tap anywhere on it runs onClick, not just
        // a tap on the tick icon.
        Column(
            modifier = Modifier
                .width(92.dp)
                .fillMaxHeight()
                .background(ActionBackground)
                .appClickable(onClick = { onClick() }),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_service_handle_tick),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
            Spacer(modifier = Modifier.height(10.dp))
            Text(
                text = stringResource(id = R.string.manage_handled),
                style = ButtonTextStyle.copy(color = Color.White)
            )
        }
    }

}

/**
 * Wraps its height to its content and has no click action. It shows the table number with a
 * handled tag, the request option, the handler's name and the creation time.
 */
@Composable
private fun HandledItem(item: CallServiceListItemModel) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(CardShape)
            .background(Color.White)
            .padding(
                start = 16.dp,
                top = 14.dp,
                end = 16.dp,
                bottom = 16.dp
            )
    ) {
        // SpaceBetween pushes the handled tag to the right end of the row, opposite the table
        // number.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = item.table_num,
                style = TitleStyle.copy(color = TextPrimary),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Text(
                text = stringResource(id = R.string.manage_handled),
                modifier = Modifier
                    .clip(TagShape)
                    .background(PageBackground)
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                style = TagTextStyle.copy(color = TextHighlight)
            )
        }
        Spacer(modifier = Modifier.height(14.dp))
        Text(
            text = item.request_option,
            modifier = Modifier
                .fillMaxWidth(),
            style = BodyStyle.copy(color = TextSecondary),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The localized label and the handler name are joined with ": " in code rather than
        // through a string resource format.
        Text(
            text = stringResource(id = R.string.manage_handle_person) + ": " + item.handler_name,
            modifier = Modifier
                .fillMaxWidth(),
            style = BodyStyle.copy(color = TextSecondary),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Spacer(modifier = Modifier.height(8.dp))
        // Unlike the unhandled card, which measures from update_at, this card formats create_at
        // from epoch milliseconds with the "yyyy-MM-dd HH:mm" pattern.
        Text(
            text = TimeUtils.millis2String(item.create_at, "yyyy-MM-dd HH:mm"),
            modifier = Modifier
                .fillMaxWidth(),
            style = BodyStyle.copy(color = TextSecondary),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

    }
}
