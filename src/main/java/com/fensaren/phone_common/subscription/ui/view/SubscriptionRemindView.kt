/*
 * Renders a full-width warning banner that prompts renewal: a warning icon, the passed tip text
 * and a bordered renew label in one row. Tapping anywhere on the row logs a renew click, then
 * opens the subscription page with shop details from an activity-scoped
 * SubscriptionRemindViewModel. That model is obtained through the given fragment.
 */
package com.fensaren.phone_common.subscription.ui.view

import analytics.Analytics
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.fensaren.phone_common.R
import com.fensaren.phone_common.subscription.view_model.SubscriptionRemindViewModel
import navigation.PageNavigator
import theme.AppColors
import theme.AppShapes
import theme.AppTextStyles
import modifiers.appClickable

@Composable
fun SubscriptionRemindView(modifier: Modifier = Modifier, tipsContent: String, fragment: Fragment) {
    // activityViewModels returns a lazy delegate, so the model is resolved only when the click
    // handler reads value. Because it is scoped to the activity, this is the instance shared by
    // all fragments of that activity.
    val viewModel = fragment.activityViewModels<SubscriptionRemindViewModel>()
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(48.dp)
            .background(color = Color(0xffffeeee))
            .appClickable {
                Analytics.logRenewClick()
                PageNavigator.openSubscription(viewModel.value.shopId, viewModel.value.storeCode, viewModel.value.shopName)
            }
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_tips_warning),
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
        // weight(1f) gives the tip whatever width the icon and renew label leave, so a long tip
        // ellipsizes after two lines instead of pushing the label out of the row.
        Text(
            text = tipsContent,
            modifier = Modifier.weight(1f),
            style = AppTextStyles.regular().copy(color = AppColors.warning()),
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
        Text(
            text = stringResource(id = R.string.subscription_remind_renew),
            modifier = Modifier
                .border(width = 1.dp, color = AppColors.warning(), shape = AppShapes.small())
                .padding(horizontal = 8.dp, vertical = 4.dp),
            style = AppTextStyles.regular().copy(color = AppColors.warning())
        )
    }
}
