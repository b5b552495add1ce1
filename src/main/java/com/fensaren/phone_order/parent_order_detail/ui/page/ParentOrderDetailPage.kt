/*
 * Renders the detail screen of a parent order with Jetpack Compose and switches between a loading
 * view, an error view and the loaded content according to the view model's page load state. The
 * loaded content wraps a Scaffold in a modal bottom sheet layout. One remembered sheet type is
 * shared by the top bar, bottom bar, list and sheet content, so whichever part sets it decides
 * which sheet body is drawn next. Dialogs and overlays are not part of the sheet; each is shown
 * from a flag in the view model and hidden by clearing that flag. Both composables call
 * viewModel() under the same owner, so they work on one instance.
 */
package com.fensaren.phone_order.parent_order_detail.ui.page

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.order.view.OrderSheetType
import com.fensaren.phone_common.ui.view.ButtonArrangement
import com.fensaren.phone_common.ui.view.StateTipsDialogType
import com.fensaren.phone_order.R
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel

import kotlinx.coroutines.CoroutineScope

import navigation.Navigator

import ordersheet.PayChannelSheet
import ordersheet.PrintSheet
import ordersheet.ReasonSheet

import printer.PrinterHelper

import theme.AppColors
import theme.AppShapes
import theme.AppTypography

import bottomsheet.ModalSheetLayout
import dialog.CommonDialog
import widget.LoadErrorView
import widget.LoadingView
import widget.OpenPriceSheet
import widget.PrintingDialog
import widget.StateTipsDialog

@Composable
fun ParentOrderDetailPage(
    isSplitPayment: Boolean,
    showOrderPaidToast: Boolean,
) {
    // The cast requires the page to be hosted with an Activity as its LocalContext; any other
    // context makes it throw.
    val activity = LocalContext.current as Activity

    // Scoped to the nearest ViewModelStoreOwner, so ParentOrderCompletedContent's own viewModel()
    // call returns this same instance.
    val viewModel = viewModel<ParentOrderDetailViewModel>()

    // Two separate states: pageState covers loading the order itself, while loadingState covers
    // individual operations run after it has loaded.
    val pageState = viewModel.pageLoadState()
    val loadingState = viewModel.operateLoadState()

    // In split payment mode go back through the navigator, otherwise close the activity
    val onBack = {
        if (isSplitPayment) {
            Navigator.back()
        } else {
            activity.finish()
        }
    }

    // System back follows the same path as the top bar's back action, because both use this
    // onBack.
    BackHandler(onBack = onBack)

    // Only Loading and Completed have their own branches; every other state value falls through to
    // the error view, padded 64dp from the top.
    when (pageState.value) {
        LoadState.Loading -> {
            LoadingView(
                Modifier.fillMaxSize(),
            )
        }

        LoadState.Completed -> {
            ParentOrderCompletedContent(onBack)
        }

        else -> {
            LoadErrorView(
                Modifier
                    .fillMaxSize()
                    .padding(
                        top = 64.dp
                    ),
            )
        }
    }

    // Checked independently of pageState, so this dimmed 60%-black loading view is shown whenever
    // an operation is loading, including over loaded content.
    if (loadingState.value == LoadState.Loading) {
        LoadingView(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    color = Color.Black.copy(alpha = 0.6f)
                ),
        )
    }

    // Composed on every recomposition, but the toast reads showOrderPaidToast only once, when its
    // state is first remembered.
    OrderPaidToast(showOrderPaidToast)
}

/**
 * Builds the loaded order screen, its bottom sheet bodies and the dialogs raised by view model
 * flags.
 */
@Composable
private fun ParentOrderCompletedContent(
    onBack: () -> Unit,
) {
    val viewModel = viewModel<ParentOrderDetailViewModel>()

    val activity = LocalContext.current as Activity

    // Survives recomposition and starts as Refund, so the sheet shows the refund reason body until
    // a bar, list or handler changes it.
    val sheetType = remember {
        mutableStateOf(OrderSheetType.Refund)
    }

    val orderDetail = viewModel.orderDetail().value
    // Requires a loaded detail, a status other than CANCELLED or REFUNDED, and canOperate(); for
    // example, status PAID with canOperate() true gives true, while REFUNDED gives false whatever
    // canOperate() returns.
    val isOrderOperable = orderDetail != null &&
            orderDetail.status != "CANCELLED" &&
            orderDetail.status != "REFUNDED" &&
            viewModel.canOperate()

    // Re-reads sheetType.value on each composition; ModalSheetLayout supplies the sheet state and
    // coroutine scope that the action handlers use.
    val bottomSheetContent: @Composable (ModalBottomSheetState, CoroutineScope) -> Unit = { sheetState, coroutineScope ->
        when (sheetType.value) {
            // Prefilled from the view model's refund defaults; only the submit handler receives
            // sheetType, so it is the refund-body action able to change which sheet is shown next.
            OrderSheetType.Refund -> {
                ReasonSheet.Show(
                    sheetType = OrderSheetType.Refund,
                    title = stringResource(R.string.order_refund_confirm),
                    note = stringResource(R.string.order_refund_note),
                    defaultValue = viewModel.refundDefaultValue().value,
                    defaultNote = viewModel.refundDefaultNote().value,
                    actionText1 = stringResource(R.string.ghl_pay_next_step),
                    action1 = HideSheetAction(coroutineScope, sheetState),
                    action2 = SubmitReasonHandler(
                        viewModel,
                        coroutineScope,
                        sheetType,
                        sheetState
                    )
                )
            }

            // A null channel list becomes an empty one; RefundHandler gets sheetType, while
            // PaymentMethodHandler gets the view model instead.
            OrderSheetType.RefundMethod -> {
                PayChannelSheet.Show(
                    title = stringResource(R.string.ghl_pay_select_refund_method),
                    channelList = viewModel.refundChannelList() ?: emptyList(),
                    actionText2 = stringResource(R.string.ghl_pay_previous_step),
                    action1 = RefundHandler(
                        coroutineScope,
                        sheetType,
                        sheetState
                    ),
                    action2 = PaymentMethodHandler(
                        coroutineScope,
                        viewModel,
                        sheetState
                    )
                )
            }

            // Title and sheet type are passed positionally, and the reason text is limited to 100
            // characters.
            OrderSheetType.CancelOrder -> {
                ReasonSheet.Show(
                    OrderSheetType.CancelOrder,
                    stringResource(R.string.print_cancel_order),
                    maxLength = 100,
                    action1 = HideSheetClick(coroutineScope, sheetState),
                    action2 = ReasonSubmitHandler(coroutineScope, viewModel, sheetState),
                )
            }

            // The id comes from the current clock time, which is read again each time this branch
            // recomposes, so it changes across recompositions.
            OrderSheetType.OpenPriceModify -> {
                OpenPriceSheet.Show(
                    openDishId = System.currentTimeMillis(),
                    viewModel.openPriceDish().value,
                    action2 = AddDishHandler(viewModel, coroutineScope, sheetState)
                )
            }

            OrderSheetType.PrintOrder -> {
                // A clear action is offered only when the status is exactly PAID; for any other
                // status, or a null detail, null is passed.
                val clearAction = if (orderDetail?.status == "PAID") {
                    ClearAndHideClick(
                        viewModel,
                        coroutineScope,
                        sheetState
                    )
                } else {
                    null
                }

                PrintSheet.Show(
                    reprintClick = PrintOrderAction(
                        viewModel,
                        coroutineScope,
                        sheetState,
                    ),
                    disconnectAction = PrintOrderCancel(
                        viewModel,
                        coroutineScope,
                        sheetState
                    ),
                    cancelAction = ResetAndHideClick(
                        viewModel,
                        coroutineScope,
                        sheetState
                    ),
                    clearAction = clearAction,
                )
            }

            else -> {}
        }
    }

    // Top bar, bottom bar and list all receive the same sheetType and sheetState, and the
    // Scaffold's content padding is passed to the list so it stays inside the bars.
    val mainBody: @Composable (ModalBottomSheetState, CoroutineScope) -> Unit = { sheetState, coroutineScope ->
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                TopBarContent(
                    orderDetail = orderDetail,
                    onBack = onBack,
                    isOrderOperable = isOrderOperable,
                    coroutineScope = coroutineScope,
                    sheetType = sheetType,
                    sheetState = sheetState
                )
            },
            bottomBar = {
                BottomBarContent(
                    orderDetail = orderDetail,
                    viewModel = viewModel,
                    coroutineScope = coroutineScope,
                    sheetType = sheetType,
                    sheetState = sheetState,
                    activity = activity
                )
            },
            backgroundColor = AppColors.background(),
            content = {
                LazyColumnContent(
                    orderDetail = orderDetail,
                    viewModel = viewModel,
                    coroutineScope = coroutineScope,
                    sheetType = sheetType,
                    sheetState = sheetState,
                    padding = it
                )
            }
        )

        if (viewModel.cannotCancelTipsVisible().value == true) {
            // Shown while the view model's split-checkout flag is true; the comparison with true
            // also keeps it hidden if that value is null.
            StateTipsDialog.Show(
                type = StateTipsDialogType.Warning,
                title = stringResource(R.string.order_can_not_cancel),
                tips = stringResource(R.string.order_has_been_split_checkout),
                actionText1 = stringResource(R.string.order_cancel_and_mark_paid),
                actionText2 = stringResource(R.string.common_no),
                actionText3 = stringResource(R.string.order_close_order),
                type3Icon = AppColors.warning(),
                action1 = CloseSplitCheckoutDialog(viewModel),
                action2 = CancelOrderClick(
                    viewModel,
                    coroutineScope,
                    sheetType,
                    sheetState
                ),
            )
        }
    }

    // Supplies both lambdas with the sheet state and scope it owns, so the main body and sheet
    // bodies operate on one sheet.
    ModalSheetLayout(
        sheetContent = bottomSheetContent,
        content = mainBody
    )

    // The dialogs below are emitted after the sheet layout and each is driven by its own view
    // model flag.
    CommonDialog(
        visible = viewModel.isUnconfirmTipsVisible(),
        title = stringResource(R.string.order_checkout_unconfirm_tips),
        confirm = stringResource(R.string.common_got_it),
        buttonArrangement = ButtonArrangement.Single,
        onConfirm = {
            viewModel.setUnconfirmTipsVisible(false)
        },
        onDismiss = {}
    )

    // Confirm and cancel both clear the flag; the empty onDismiss leaves the flag set.
    CommonDialog(
        visible = viewModel.isPermissionTipsVisible(),
        title = stringResource(R.string.permission_insufficient),
        onConfirm = { viewModel.setPermissionTipsVisible(false) },
        onCancel = { viewModel.setPermissionTipsVisible(false) },
        onDismiss = {}
    )
    // The flag is cleared before confirmRefund() runs, so the dialog is hidden in the same pass
    // that starts the refund.
    CommonDialog(
        visible = viewModel.refundConfirmVisible().value,
        title = stringResource(R.string.order_refund_confirm),
        confirm = stringResource(R.string.common_confirm),
        cancel = stringResource(R.string.common_cancel),
        onConfirm = {
            viewModel.refundConfirmVisible().value = false
            viewModel.confirmRefund()
        },
        onCancel = {
            viewModel.refundConfirmVisible().value = false
        },
        onDismiss = {}
    )

    // Both actions clear the flag; the second then calls PrinterHelper.toConnect().
    if (viewModel.printerNotConnectedVisible().value) {
        StateTipsDialog.Show(
            type = StateTipsDialogType.Warning,
            title = stringResource(R.string.print_failed_title),
            tips = stringResource(R.string.printer_not_connected),
            actionText3 = stringResource(R.string.to_connect),
            action1 = {
                viewModel.printerNotConnectedVisible().value = false
            },
            action2 = {
                viewModel.printerNotConnectedVisible().value = false
                PrinterHelper.toConnect()
            }
        )
    }

    // Shown for as long as printingVisible is true; the close callback clears it.
    if (viewModel.printingVisible().value) {
        PrintingDialog.Show(
            text = stringResource(R.string.printing),
            close = { viewModel.printingVisible().value = false }
        )
    }
}



/**
 * Shows a centered success toast that fades in from 0.1 alpha and fades out to fully transparent.
 */
@Composable
fun OrderPaidToast(show: Boolean) {
    // Seeded from show only on first composition, so later changes to show are ignored; afterwards
    // only the coroutine below can change it.
    val visibleState = remember { mutableStateOf(show) }

    AnimatedVisibility(
        visible = visibleState.value,
        enter = fadeIn(
            initialAlpha = 0.1f
        ),
        exit = fadeOut(
            targetAlpha = 0.0f
        )
    ) {
        // Keyed on the visibility value, so the coroutine restarts whenever that value changes
        // while the content is composed.
        LaunchedEffect(key1 = visibleState.value) {
            OrderPaidToastCoroutine(visibleState)
        }

        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            // A rounded card with a 60%-black background, 16dp of padding and 8dp between the icon
            // and the text.
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .clip(AppShapes.toastShape())
                    .background(color = Color.Black.copy(alpha = 0.6f))
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The icon is decorative, so a null content description keeps accessibility
                // services from announcing it.
                Image(
                    painterResource(id = R.drawable.ic_toast_success),
                    contentDescription = null,
                    modifier = Modifier.size(44.dp)
                )
                Text(
                    text = stringResource(id = R.string.order_paid),
                    style = AppTypography.toastText().copy(
                        color = Color.White
                    )
                )
            }
        }
    }
}
