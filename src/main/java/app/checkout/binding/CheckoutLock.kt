/*
 * Extension functions on CheckoutViewModel that handle the backend side of a terminal payment:
 * locking the order before a sale, unlocking it, submitting the finished payment, and showing the
 * related dialogs. preOfflineCheckout builds its request with buildPaymentParams, posts it, and
 * then either writes the result into view-model state (paymentSuccessTips, payResultText,
 * payingState, loadingMessage) or shows a retry dialog or passes the error to handlePayError.
 * Dialogs here clear loadingMessage first and cannot be dismissed by back press or an outside tap,
 * so one of the two buttons must be chosen. Unlock failures add to unlockFailCount and
 * terminalErrorMessage.
 */
package app.checkout.binding

import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.model.CheckoutSplitPaymentInfoModel
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.pay.pax_si.model.isNotEmpty
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.model.PaymentSuccessDialogTipsModel
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import com.fensaren.project_common.net.CommonServerException
import dialog.CommonDialog
import dialog.CommonDialogParams
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import logging.ApiErrorLogger
import logging.TraceContext
import config.CurrencyConfig
import time.TimeUtils

/**
 * Builds the request map sent by preOfflineCheckout. Most values come straight from
 * paymentSuccessModel and may be null, because the map is typed Any?. The payment channel comes
 * from the caller, and ecr_id and external_pay_status are added only when present.
 */
private fun CheckoutViewModel.buildPaymentParams(
    shopId: String,
    paymentChannel: String,
    paymentSuccessModel: PaymentSuccessDialogTipsModel
): Map<String, Any?> {
    val ecrPayingModel = paymentSuccessModel.paxEcrPayingModel
    val maps = mutableMapOf<String, Any?>(
        "amount" to paymentSuccessModel.amount,
        "currency" to CurrencyConfig.currency(),
        "external_payment_id" to paymentSuccessModel.externalPaymentId,
        "external_payment_id2" to paymentSuccessModel.externalPaymentId2,
        "external_channel" to paymentSuccessModel.payChannel,
        "payment_no" to paymentSuccessModel.paymentNo,
        "payment_form" to paymentSuccessModel.paymentForm,
        "payment_channel" to paymentChannel,
        "payment_id" to paymentSuccessModel.checkoutRecordId,
        "shop_id" to shopId,
        "device_id" to paymentSuccessModel.deviceId,
        "device_name" to paymentSuccessModel.deviceName,
        "auth_code" to paymentSuccessModel.authCode,
        "edc_type" to paymentSuccessModel.edcType,
        "entry_method" to paymentSuccessModel.entryMethod,
        "transaction_time" to paymentSuccessModel.transactionTime,
        "terminal_id" to paymentSuccessModel.terminalID

    )
    // A null model, a null reference number or an empty one all give length 0, so ecr_id is left
    // out rather than sent empty.
    if ((ecrPayingModel?.requestEcrReferenceNumber?.length ?: 0) > 0) {
        maps["ecr_id"] = ecrPayingModel?.requestEcrReferenceNumber ?: ""
    }
    // When the status is null the key is left out of the map entirely instead of being sent as
    // null.
    paymentSuccessModel.externalPayStatus?.let {
        maps["external_pay_status"] = it
    }

    return maps
}

/**
 * Locks the order on the backend before an ECR payment starts; false on failure or after a 60 s timeout.
 */
suspend fun CheckoutViewModel.lockOrderBeforeStartPay(payingModel: PaxEcrPayingModel?): Boolean {
    // Returns false without any backend call when isNotEmpty reports false for payingModel.
    if(!payingModel.isNotEmpty()) return false
    // Waits at most 60000 ms, and a timeout yields null. A missing shop id, order id or reference
    // becomes "", and the whole paying model is also sent serialized as JSON.
    val isLockSuccess = withTimeoutOrNull(60000) {
        val result = checkoutRepository.orderCheckoutLock(
            getCurrentUser()?.shopId ?: "",
            payingModel?.orderId ?: "",
            payingModel?.requestEcrReferenceNumber ?: "",
            GsonUtils.toJson(payingModel)
        )
        return@withTimeoutOrNull result.isSuccess
    }
    // Both null (timeout) and false map to false, so callers see a plain Boolean.
    return if (isLockSuccess == true) {
        true
    } else {
        false
    }
}

/**
 * Launches on viewModelScope and returns at once, so both callbacks run later on that coroutine.
 * It unlocks the current orderDetail id, or "" when there is none.
 */
fun CheckoutViewModel.orderCheckoutUnLock(
    onFailure: (() -> Unit)? = null,
    onSuccess: (() -> Unit)? = null,
) {
    viewModelScope.launch {
        loadingMessage.value = StringUtils.getString(R.string.common_loading)
        val result = checkoutRepository.orderCheckoutUnLock(
            getCurrentUser()?.shopId ?: "",
            orderDetail?.id ?: "",
        )
        // On success the caller's callback runs before the loading text is cleared and refresh()
        // is called.
        if (result.isSuccess) {
            onSuccess?.invoke()
            loadingMessage.value = ""
            refresh()
        }
        // The failure branch is keyed on the presence of an exception. It bumps unlockFailCount
        // and appends the unlock-failed text to any existing terminal error with ";", for example
        // "A" becomes "A;" followed by that text.
        if (result.exceptionOrNull() != null) {
            onFailure?.invoke()
            loadingMessage.value = ""
            unlockFailCount += 1
            if (terminalErrorMessage.value.isNotEmpty()){
                terminalErrorMessage.value = terminalErrorMessage.value + ";" + StringUtils.getString(R.string.ecr_unlock_failed)
            }else{
                terminalErrorMessage.value = StringUtils.getString(R.string.ecr_unlock_failed)
            }
        }
    }
}

/**
 * Submits the offline payment to the backend. On a timeout or a server error,
 * [offlineCheckout] enables a dialog that offers a retry.
 */
fun CheckoutViewModel.preOfflineCheckout(
    paymentSuccessModel: PaymentSuccessDialogTipsModel,
    offlineCheckout: Boolean = true,
) {
    viewModelScope.launch {
        // The 100000 ms timeout covers both building the parameters and the backend call, and a
        // null result means it expired. This needs paymentInfoList to be non-empty with a
        // CheckoutSplitPaymentInfoModel first, otherwise first() or the cast throws.
        val result = withTimeoutOrNull(100000) {
            val shopId = getCurrentUser()?.shopId ?: ""
            val paymentSplitInfo =
                paymentInfoList.first().value as CheckoutSplitPaymentInfoModel
            val paymentChannelModel = findPayChannel(
                paymentSplitInfo.enum,
                paymentSplitInfo.method_enum
            )
            // The channel enum falls back to "" when findPayChannel finds no match.
            val keyChannelEnum = paymentChannelModel?.enum ?: ""
            val maps = buildPaymentParams(shopId, keyChannelEnum, paymentSuccessModel)
            checkoutRepository.preOfflineCheckout(maps)
        }
        // On a timeout with offlineCheckout false, the function returns with no state change and
        // no dialog. Otherwise, after a 1 s delay, confirm calls this function again with
        // offlineCheckout defaulting to true, and cancel logs the timeout and reloads.
        if (result == null) {
            if (offlineCheckout) {
                delay(1000)
                CommonDialog.show(
                    CommonDialogParams(
                        StringUtils.getString(R.string.common_notice),
                        StringUtils.getString(R.string.ecr_network_failure_tips_1),
                        StringUtils.getString(R.string.ecr_network_failure_tips_2),
                        StringUtils.getString(R.string.common_yes),
                        StringUtils.getString(R.string.common_no),
                        DialogProperties(
                            dismissOnBackPress = false,
                            dismissOnClickOutside = false
                        ),
                        onConfirm = {
                            preOfflineCheckout(paymentSuccessModel)
                        },
                        onCancel = {
                            ApiErrorLogger.logger.report(
                                "Exception",
                                extra = mapOf(
                                    "func" to "preOfflineCheckout",
                                    "msg" to "preOfflineCheckout timeout",
                                    "orderId" to orderDetail?.id,
                                    "authCode" to paymentSuccessTips?.authCode,
                                ),
                                upload = true,
                            )
                            reloadData()
                        },
                    )
                )
            }
            return@launch
        }
        // On success, the receipt is printed for orderDetail's id. The model is then stamped with
        // the current time as "yyyy-MM-dd HH:mm", and closed is set true only when is_order_closed
        // is exactly true, so null counts as false.
        if (result.isSuccess) {
            val orderInfo = result.getOrThrow()
            val billID = orderDetail?.id ?: ""
            printReceipt(billID)
            paymentSuccessModel.apply {
                this.payTime = TimeUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm")
                this.closed = if (orderInfo.is_order_closed == true) true else false
            }
            loadingMessage.value = ""
            payingState.value = false
            // Stores a data-class copy, so paymentSuccessTips is not the same instance as the
            // model passed in. payResultText is set last, after the other state.
            paymentSuccessTips = paymentSuccessModel.copy()
            payResultText.value = "pay_success"
            return@launch
        }
        // On failure, the channel is looked up again only to fill the error report, which also
        // carries the bill id, amount and the current trace xid.
        val ex = result.exceptionOrNull() ?: return@launch
        val paymentSplitInfo =
            paymentInfoList.first().value as CheckoutSplitPaymentInfoModel
        val paymentChannelModel = findPayChannel(
            paymentSplitInfo.enum,
            paymentSplitInfo.method_enum
        )
        ApiErrorLogger.logger.report(
            "Exception",
            extra = mapOf(
                "func" to "preOfflineCheckout",
                "phase" to "fail",
                "orderId" to (orderDetail?.id ?: ""),
                "billId" to checkoutBillId,
                "authCode" to paymentSuccessTips?.authCode,
                "amount" to paymentSuccessModel.amount,
                "paymentChannel" to (paymentChannelModel?.enum ?: ""),
                "paymentMethod" to (paymentChannelModel?.method_enum ?: ""),
                "xid" to TraceContext.currentXid(),
            ),
            upload = true,
        )
        // Only a CommonServerException with offlineCheckout true gets the retry dialog. In it,
        // confirm starts a retry and then logs, and cancel logs and reloads.
        if (ex is CommonServerException && offlineCheckout) {
            delay(1000)
            CommonDialog.show(
                CommonDialogParams(
                    StringUtils.getString(R.string.common_notice),
                    StringUtils.getString(R.string.ecr_network_failure_tips_1),
                    StringUtils.getString(R.string.ecr_network_failure_tips_2),
                    StringUtils.getString(R.string.common_yes),
                    StringUtils.getString(R.string.common_no),
                    DialogProperties(
                        dismissOnBackPress = false,
                        dismissOnClickOutside = false
                    ),
                    onConfirm = {
                        preOfflineCheckout(paymentSuccessModel)
                        ApiErrorLogger.logger.report(
                            "Exception",
                            extra = mapOf(
                                "func" to "preOfflineCheckout",
                                "msg" to "CommonServerException->onConfirm",
                                "orderId" to orderDetail?.id,
                                "authCode" to paymentSuccessTips?.authCode,
                            ),
                            upload = true,
                        )
                    },
                    onCancel = {
                        ApiErrorLogger.logger.report(
                            "Exception",
                            extra = mapOf(
                                "func" to "preOfflineCheckout",
                                "msg" to "CommonServerException->onCancel",
                                "orderId" to orderDetail?.id,
                                "authCode" to paymentSuccessTips?.authCode,
                            ),
                            upload = true,
                        )
                        reloadData()
                    }
                )
            )
        } else {
            // Any other exception, or any failure with offlineCheckout false, marks the payment
            // failed and passes the exception to handlePayError.
            payResultText.value = "pay_fail"
            handlePayError(ex)
        }
    }
}


/**
 * Puts the flow back on the pay-type selection state and refreshes the checkout.
 */
fun CheckoutViewModel.resetToPayTypeSelection() {
    payResultText.value = "select_pay_type"
    refresh()
}

/**
 * Tells the cashier the order is locked, with paxEcrPaying.deviceSn inserted into the message.
 * Confirm unlocks with no callbacks, and cancel only reloads data.
 */
fun CheckoutViewModel.showOrderLockedDialog() {
    loadingMessage.value = ""
    CommonDialog.show(
        CommonDialogParams(
            StringUtils.getString(R.string.ecr_order_locked),
            StringUtils.getString(
                R.string.ecr_order_locked_tips,
                paxEcrPaying.deviceSn
            ),
            confirmText = StringUtils.getString(R.string.common_yes),
            cancelText = StringUtils.getString(R.string.common_no),
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false
            ),
            onConfirm = {
                orderCheckoutUnLock()
            },
            onCancel = { reloadData() },
        )
    )
}

/** An order left with a payment's lock though none is running: the lock is ended. */
fun CheckoutViewModel.refreshCheckoutState() = orderCheckoutUnLock()

/** A PAX terminal sale failed: tells the cashier, then either button handles the error. */
fun CheckoutViewModel.showPaxPayErrorDialog(onConfirm: () -> Unit, onCancel: () -> Unit) {
    // Clears the loading message first. Both button handlers are passed through unchanged, so the
    // caller decides what each choice does.
    loadingMessage.value = ""
    CommonDialog.show(
        CommonDialogParams(
            StringUtils.getString(R.string.common_notice),
            StringUtils.getString(R.string.ghl_pay_payment_failed),
            confirmText = StringUtils.getString(R.string.common_yes),
            cancelText = StringUtils.getString(R.string.common_no),
            properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
            onConfirm = onConfirm,
            onCancel = onCancel,
        )
    )
}
