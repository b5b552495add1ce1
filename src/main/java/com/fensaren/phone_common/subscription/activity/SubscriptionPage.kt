/*
 * Composes the subscription screen from SubscriptionPageViewModel. It shows an app bar that
 * finishes the activity and, once the version has loaded, the current plan with its end date. It
 * then shows one row per store product, whose button starts the view model's purchase with this
 * activity.
 */
package com.fensaren.phone_common.subscription.activity

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.R
import com.fensaren.phone_common.subscription.view_model.SubscriptionPageViewModel
import theme.AppColors
import theme.AppTextStyles
import theme.AppTheme
import time.TimeUtils
import widget.AppButton
import widget.CommonAppBar

/** The subscription page: the shop's plan and when it ends, and the plans the store sells. */
@Composable
fun SubscriptionPage() {
    // The cast requires the page to be hosted directly in an Activity, which both back navigation
    // and the billing flow need.
    val activity = LocalContext.current as Activity
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so recomposition
    // keeps the same view model and its loaded version.
    val viewModel: SubscriptionPageViewModel = viewModel()
    AppTheme {
        Column(Modifier.fillMaxSize().background(AppColors.background())) {
            CommonAppBar(text = stringResource(R.string.subscription_title), onBack = activity::finish)
            // The plan block appears only once version is set; an expire_at that does not parse as
            // a number leaves the date empty.
            viewModel.version.value?.let { version ->
                val date = version.expire_at.toLongOrNull()?.let { TimeUtils.format(it, "yyyy-MM-dd") }.orEmpty()
                // Only the status "expired" picks the past-tense text; every other status, unknown
                // ones included, reads as ending on the date.
                val ends = if (version.status == "expired") R.string.subscription_ended_on else R.string.subscription_ends_on
                Column(Modifier.padding(16.dp)) {
                    Text(version.version_name, style = AppTextStyles.title())
                    Text(stringResource(ends, date), style = AppTextStyles.body())
                }
            }
            viewModel.products.forEach { product ->
                Row(Modifier.fillMaxWidth().padding(16.dp, 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The name and formatted price share one text that takes the remaining width,
                    // keeping the subscribe button at the row's end.
                    Text("${product.name}  ${product.formattedPrice}", Modifier.weight(1f), style = AppTextStyles.body())
                    AppButton(stringResource(R.string.subscription_subscribe)) { viewModel.purchase(activity, product) }
                }
            }
        }
    }
}
