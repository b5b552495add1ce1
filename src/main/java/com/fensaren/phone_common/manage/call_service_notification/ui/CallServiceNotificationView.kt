/*
 * Draws a top card for the newest pending waiter call, reading the paged list and the visibility
 * flag from CallServiceNotificationViewModel. Nothing is drawn while the list is unset, while the
 * card is hidden, or while the list is empty. Both actions hide the card until the view model sees
 * a new call. The view action also calls HideTableService.menuClickAction.
 */
package com.fensaren.phone_common.manage.call_service_notification.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.paging.compose.collectAsLazyPagingItems
import com.fensaren.phone_common.R
import com.fensaren.phone_common.manage.call_service_notification.view_model.CallServiceNotificationViewModel
import hidetable.HideTableService
import modifiers.appClickable
import theme.BodyStyle
import theme.ButtonTextStyle
import theme.CardShape
import theme.PrimaryColor
import theme.TextSecondary
import theme.TitleStyle

/** The newest pending waiter call over the screen: view opens the call-service page, close hides it. */
@Composable
fun CallServiceNotificationView(viewModel: CallServiceNotificationViewModel) {
    // Returns before any paging collection while pendingCalls is still null.
    val calls = viewModel.pendingCalls?.collectAsLazyPagingItems() ?: return
    if (!viewModel.visible || calls.itemCount == 0) return
    // peek reads the first item without triggering a page load; if that item is not loaded yet,
    // the card is skipped for now.
    val newest = calls.peek(0) ?: return
    Card(
        modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(12.dp),
        shape = CardShape,
        elevation = 6.dp,
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.call_service_notification_title, newest.table_num), style = TitleStyle)
                Text(newest.request_option, style = BodyStyle.copy(color = TextSecondary))
                // The extra line appears only with two or more items and shows the count the paged
                // list currently holds, which can grow as more pages load.
                if (calls.itemCount > 1) {
                    Text(stringResource(R.string.call_service_notification_more, calls.itemCount), style = BodyStyle.copy(color = TextSecondary))
                }
            }
            Text(
                stringResource(R.string.call_service_notification_view),
                style = ButtonTextStyle.copy(color = PrimaryColor),
                modifier = Modifier.padding(horizontal = 12.dp).appClickable {
                    // The card is hidden first, so it is not over the page the next call leads to.
                    viewModel.close()
                    HideTableService.menuClickAction()
                },
            )
            Text(
                stringResource(R.string.call_service_notification_close),
                style = ButtonTextStyle.copy(color = TextSecondary),
                modifier = Modifier.appClickable { viewModel.close() },
            )
        }
    }
}
