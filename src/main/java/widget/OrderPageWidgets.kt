/*
 * Builds the order tab's header pieces from the shared OrderViewModel. These are a title row with
 * a volume slider that sets the media stream volume, a tab row shown only for two or more tabs, a
 * closable guide banner and a fixed subscription reminder. Each composable gets the view model
 * with viewModel(), so under the same owner they all read and change one instance. The cart panel
 * composable draws nothing.
 */
package widget

import android.content.Context
import android.media.AudioManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Slider
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_order.R
import com.fensaren.phone_order.main_order.view_model.OrderViewModel
import modifiers.appClickable
import router.WebRouter
import theme.BodyStyle
import theme.CaptionTextStyle
import theme.PageBackground
import theme.PrimaryColor
import theme.TextSecondary
import theme.TitleStyle

/** The order tab's top: its title, the new-order sound volume and the tabs the account may see. */
@Composable
fun OrderPageHeader() {
    val viewModel: OrderViewModel = viewModel()
    val context = LocalContext.current
    Column(Modifier.background(Color.White)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.order_tab_title), style = TitleStyle, modifier = Modifier.weight(1f))
            Text(stringResource(R.string.order_volume), style = CaptionTextStyle)
            // The slider uses the default 0 to 1 range and shows the stored progress, with a NaN
            // or infinite value shown as 0. A move multiplies the position by viewModel.scale and
            // truncates, so 0.5 with a scale of 15 sets the stream to 7. That whole volume, not
            // the fraction, goes to updateProgress. Flags 0 asks for no system volume UI.
            Slider(
                value = viewModel.progress.value.takeIf { it.isFinite() } ?: 0f,
                onValueChange = { value ->
                    val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    val volume = (value * viewModel.scale).toInt()
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
                    viewModel.updateProgress(volume)
                },
                modifier = Modifier.width(120.dp),
            )
        }
        // With one tab or none, the whole tab row is left out.
        if (viewModel.tabs.size > 1) {
            // A negative currentTabIndex is raised to 0 so TabRow always gets a valid index.
            TabRow(viewModel.currentTabIndex.coerceAtLeast(0), backgroundColor = Color.White, contentColor = PrimaryColor) {
                // Each tab's selected state comes from comparing it with currentTab, while the
                // indicator's place comes from currentTabIndex, so the two view model values must
                // agree.
                viewModel.tabs.forEach { tab ->
                    Tab(
                        selected = tab == viewModel.currentTab.value,
                        onClick = { viewModel.setCurrentTab(tab) },
                        text = { Text(stringResource(orderTabTitle(tab)), style = BodyStyle) },
                        unselectedContentColor = TextSecondary,
                    )
                }
            }
        }
    }
}

/**
 * Maps a tab key to its title string. Any key other than new_order and unpaid, including unknown
 * ones, shows the history title.
 */
private fun orderTabTitle(tab: String) = when (tab) {
    "new_order" -> R.string.order_tab_new_order
    "unpaid" -> R.string.order_tab_unpaid
    else -> R.string.order_tab_history
}

/** The tablet layout's cart panel beside the order lists; the phone layout has none. */
@Composable
fun OrderPageCartInfoView() {
}

/** The new-user guide banner: opens its guide, or closes for good. */
@Composable
fun GuideBannerView() {
    val viewModel: OrderViewModel = viewModel()
    // When the view model holds no banner, nothing is drawn.
    val banner = viewModel.guideBanner.value ?: return
    val context = LocalContext.current
    Row(
        Modifier.fillMaxWidth().background(PageBackground).padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Tapping the title opens the banner's link through WebRouter; a null link makes the tap
        // do nothing.
        Text(
            banner.title.orEmpty(),
            style = BodyStyle,
            modifier = Modifier.weight(1f).appClickable { banner.link?.let { WebRouter(context).open(it, true) } },
        )
        // This text only reports the tap; closing the banner is left to the view model.
        Text(
            stringResource(R.string.order_guide_close),
            style = BodyStyle.copy(color = TextSecondary),
            modifier = Modifier.appClickable { viewModel.guideBannerCloseOnClick() },
        )
    }
}

/** The tablet's standing reminder that new orders come in only while the plan is paid. */
@Composable
fun SubscriptionRemindDefaultBannerView() {
    // The text is fixed and reads no view model state, so it shows wherever this composable is
    // placed.
    Text(
        stringResource(R.string.order_subscription_remind),
        style = CaptionTextStyle,
        modifier = Modifier.fillMaxWidth().background(PageBackground).padding(horizontal = 16.dp, vertical = 8.dp),
    )
}
