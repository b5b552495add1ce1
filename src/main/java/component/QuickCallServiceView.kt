/*
 * Draws the order tab's round call-service button with a red badge showing how many items the
 * pending-calls paging data holds. The outer box has the configured size and the icon disc is 20
 * dp smaller, leaving a margin where the badge sits. The position of the icon and the badge comes
 * from the offset parameters. A null paging flow gives a count of 0, and no badge shows.
 */
package component

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import com.fensaren.phone_common.manage.call_service_notification.view_model.CallServiceNotificationViewModel
import com.fensaren.phone_order.R
import floating.FloatingButtonSettings
import theme.DangerColor
import theme.TagTextStyle

/** The order tab's round call-service entry, with the number of waiter calls still pending. */
@Composable
fun QuickCallServiceView(
    modifier: Modifier = Modifier,
    floatingButtonSettings: FloatingButtonSettings,
    costTextOffsetY: Dp,
    costTextLeftMargin: Dp,
    orderPageLeftIconOffsetX: Dp,
    orderPageLeftIconOffsetY: Dp,
    iconConfig: Brush,
) {
    // The activity's view model, which the order tab refreshes and new calls update.
    val calls = viewModel<CallServiceNotificationViewModel>(LocalActivity.current as ComponentActivity)
        .pendingCalls?.collectAsLazyPagingItems()
    // Everything is laid out inside this square; children align against it.
    Box(modifier.size(floatingButtonSettings.size)) {
        // With a 64 dp setting the disc is 44 dp, centred, so 10 dp of margin remains on each
        // side.
        Box(
            Modifier.align(Alignment.Center).size(floatingButtonSettings.size - 20.dp).clip(CircleShape).background(iconConfig),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                painterResource(R.drawable.ic_call_service_entry),
                contentDescription = null,
                modifier = Modifier.size(28.dp).offset(orderPageLeftIconOffsetX, orderPageLeftIconOffsetY),
            )
        }
        // itemCount is the number of items the paging data holds so far, so the badge follows what
        // has been loaded.
        val count = calls?.itemCount ?: 0
        if (count > 0) {
            // The start padding comes before clip and background, so it moves the red pill
            // sideways instead of widening it.
            Text(
                count.toString(),
                style = TagTextStyle.copy(color = Color.White),
                modifier = Modifier.align(Alignment.TopCenter).offset(y = costTextOffsetY).padding(start = costTextLeftMargin)
                    .clip(CircleShape).background(DangerColor).padding(horizontal = 6.dp),
            )
        }
    }
}
