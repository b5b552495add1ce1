package com.fensaren.phone_app.main.activity

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_app.R
import com.fensaren.phone_common.experience_mode.view_model.ExperienceModeTimeoutViewModel
import com.fensaren.phone_common.subscription.view_model.SubscriptionRemindViewModel
import dialog.CommonDialog
import navigation.PageNavigator

/** The trial's time-up prompt: the minutes left, renew or go to my shop; dismissing it hides it until the next prompt. */
@Composable
fun ExperienceModeTimeoutDialog() {
    val viewModel: ExperienceModeTimeoutViewModel = viewModel()
    CommonDialog(
        visible = viewModel.showTimeoutState.value,
        title = stringResource(R.string.manage_experience_mode),
        message = stringResource(R.string.manage_minutes_left, viewModel.remainingMinutes),
        confirm = stringResource(R.string.subscription_remind_renew),
        cancel = stringResource(R.string.main_go_to_my_shop),
        onConfirm = viewModel::renewal,
        onCancel = viewModel::enterMyShop,
        onDismiss = { viewModel.showTimeoutState.value = false },
    )
}

/** The plan reminder: a plan that has ended, or ends soon without auto-renewal; renew opens the subscription page. */
@Composable
fun SubscriptionRemindDialog() {
    val viewModel: SubscriptionRemindViewModel = viewModel()
    val state = viewModel.dialogState.value ?: return
    CommonDialog(
        visible = true,
        title = if (state.type == "remind") stringResource(R.string.subscription_remind_ends_in, state.versionName, state.leftDays)
        else stringResource(R.string.subscription_remind_expired),
        message = state.data,
        confirm = stringResource(R.string.subscription_remind_renew),
        onConfirm = { PageNavigator.openSubscription(viewModel.shopId, viewModel.storeCode, viewModel.shopName) },
        onCancel = { viewModel.dialogState.value = null },
        onDismiss = { viewModel.dialogState.value = null },
    )
}
