package com.fensaren.phone_checkout.checkout.view_model

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.checkout.model.CheckoutSplitPaymentInfoModel
import com.fensaren.data.pay.pax_si.exception.PaxException
import com.fensaren.data.pay.pax_si.exception.PaxTimeOutException
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.shop.model.PhonePayChannelListModel
import com.fensaren.data.shop.model.RoundingSettingModel
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.model.PaymentSuccessDialogTipsModel
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import com.fensaren.project_common.net.CommonApiException
import dialog.CommonDialog
import dialog.CommonDialogParams
import ecr.lockOrderBeforeStartPay
import ecr.orderCheckoutUnLock
import ecr.showPaxPayErrorDialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import payment.paymentMethodName
import com.fensaren.project_common.utils.PriceFormatter as CurrencyUtils
import time.TimeUtils as DateUtils

class CheckoutViewModel(
) : PrinterBaseViewModel(), DefaultLifecycleObserver {

    var roundingSetting: RoundingSettingModel? = null

    var isCashPayEnabled: Boolean = false

    var isCheckoutLocked: Boolean = false

    var discountRate: Double = 0.0

    var isCheckoutLoaded: Boolean = false

    var currentOrderId: String? = null

    val loadingMessage: MutableState<String> = mutableStateOf("")

    val payChannelList: SnapshotStateList<PhonePayChannelListModel> = mutableStateListOf()

    val payAmountState: MutableState<Long> = mutableStateOf(0L)

    val splitPaymentStates: SnapshotStateList<MutableState<CheckoutSplitPaymentInfoModel>> = mutableStateListOf()

    val isPayBusy: MutableState<Boolean> = mutableStateOf(false)

    val errorMessage2: MutableState<String> = mutableStateOf("")

    var currentPayItem: CheckoutSplitPaymentInfoModel? by mutableStateOf(null)

    var successTipsState: PaymentSuccessDialogTipsModel? by mutableStateOf(null)

    var payTimeState: MutableState<Long> = mutableStateOf(0L)

    var paxProcessingState: Boolean by mutableStateOf(false)

    // Set once the PAX terminal has been initialised successfully
    val isPaxReady: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Runs a PAX terminal card payment: pre-checkout, terminal lookup, device init, order lock,
     * then the sale.
     */
    fun startPaxStorePay(activity: Activity) {
        viewModelScope.launch {

            loadingMessage.value = StringUtils.getString(R.string.ghl_pay_awaiting_payment)

            requestPreCheckout().onSuccess { preCheckoutModel ->
                preCheckout = preCheckoutModel
                // Amount in cents; 0 when the pre-checkout returns none.
                val amountCents: Long = preCheckout?.amount ?: 0L

                val shop = currentUser?.shopId
                val terminal = shopRepository.getPaymentTerminalConfig(shop ?: "")
                // Without a configured terminal the payment stops before the device is touched.
                if (terminal == null) {
                    ToastUtils.t(R.string.payment_terminal_not_config)
                    return@launch
                }
                experienceDevice.setAddress(terminal.ip, terminal.port)

                experienceDevice.init(activity).onSuccess { paxres ->
                    loadingMessage.value = ""
                    isPaxReady.value = true

                    // Digits of the pre-checkout record id, or the current time when there is none
                    val recordIdX: String = preCheckoutModel?.preCheckoutRecordId?.filter { it.isDigit() }
                        ?: System.currentTimeMillis().toString()

                    val paxEcrPayingModel = PaxEcrPayingModel(
                        amount = amountCents,
                        precheckoutRecordId = preCheckoutModel?.preCheckoutRecordId ?: "",
                        orderId = orderDetail?.id ?: "",
                        currency = CurrencyUtils.currency(),
                        deviceSn = paxres.sn,
                        deviceName = terminal.name,
                        ip = terminal.ip,
                        port = terminal.port,
                        checkoutRecordId = recordIdX,
                        payment = splitPaymentStates.first().value.enum,
                        paymentMethod = splitPaymentStates.first().value.method_enum,
                    )
                    // Stored on the view model because the sale and its retries read paxEcrPaying,
                    // not this local value.
                    paxEcrPaying = paxEcrPayingModel

                    // The order is locked before the terminal is asked to charge; if locking
                    // fails, no sale is sent and the attempt ends as a failed payment.
                    val lockOrderResult = lockOrderBeforeStartPay(
                        this@CheckoutViewModel,
                        paxEcrPaying,
                    )

                    if (lockOrderResult) {
                        // Passes the digits-only id built above, so a retry reuses the same record
                        // id.
                        startPaxStorePayForPaxEcrPayingModel(paxEcrPaying.checkoutRecordId)
                    } else {
                        payResultText.value = "pay_fail"
                        handlePayError(
                            CommonApiException(StringUtils.getString(R.string.ecr_failed_lock_order))
                        )
                    }
                }.onFailure { error ->
                    loadingMessage.value = ""
                    val msg = (error as PaxException).msg
                    // Only a connection error triggers a reconnect; the device-abnormal tip is
                    // shown for every init failure.
                    if (msg != null && msg.contains("CONNECT ERROR")) {
                        experienceDevice.reconnect(activity)
                    }
                    errorMessage3.value = StringUtils.getString(R.string.pax_device_abnormal_tips)
                }
            }.onFailure {
                loadingMessage.value = ""
            }
        }

    }

    /**
     * Sends one sale to the terminal for the current paxEcrPaying; isNoVoid marks a retry of an
     * earlier attempt.
     */
    fun startPaxStorePayForPaxEcrPayingModel(
        checkoutRecordId: String,
        isNoVoid: Boolean = false,
        isVoid: Boolean = false,
    ) {
        viewModelScope.launch {

            payResultText.value = "card"
            // isPaxRetrying is cleared on both the success and failure paths, so the retry
            // indicator never outlives an attempt.
            if (isNoVoid) {
                paxEcrPaying.isRetryPay = true
                isPaxRetrying.value = true
            } else {
                paxEcrPaying.isRetryPay = false
            }

            experienceDevice.sale("01", paxEcrPaying).onSuccess { result ->

                if (result.responseCode == "000002") {

                    payResultText.value = "pay_fail"
                    errorMessage.value = StringUtils.getString(
                        R.string.ecr_partially_approved2,
                        CurrencyUtils.formatCents(result.requestTransactionAmount),
                    )

                    hasSplitBill = true

                    // Back press and outside taps cannot dismiss this dialog, so one of its two
                    // buttons always runs and clears hasSplitBill.
                    CommonDialog.show(
                        CommonDialogParams(
                            StringUtils.getString(R.string.common_notice),
                            "Payment abnormal",
                            errorMessage.value,
                            StringUtils.getString(R.string.common_yes),
                            StringUtils.getString(R.string.common_no),
                            DialogProperties(false, false),
                            { hasSplitBill = false },
                            { hasSplitBill = false },
                        )
                    )

                } else {
                    paymentSuccessTips = PaymentSuccessDialogTipsModel(
                        amount = result.requestTransactionAmount,
                        payMethodName = paymentMethodName("pax_store", "pax_store", "Card"),
                        balanceText = result.cardType,
                        remark = "",
                        dateTime = DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"),
                        billNo = result.globalUid,
                        isCash = false,
                        cardNo = result.cardNo,
                        transactionNo = result.authCode,
                        aslaRecordId = checkoutRecordId,
                        deviceSn = paxEcrPaying.deviceSn,
                        deviceName = paxEcrPaying.deviceName,
                        transactionId = result.globalUid,
                        refNo = result.hostReferenceNumber,
                        billAccount = "Card",
                        currency = CurrencyUtils.currency(),
                        voucherCode = result.cardNo,
                        cardHolderName = "",
                        transNo = result.edcType,
                        cardSn = result.entryMethod,
                        transactionTime = DateUtils.toMillis(result.transactionTime, "yyyyMMddHHmmss"),
                        terminalId = result.terminalID,
                        tipText = result.requestTipAmount.toString(),
                        tipAmount = result.requestTipAmount,
                        action = "sale",
                        localRecordModel = paxEcrPaying.copy()
                    )
                    loadingMessage.value = ""
                    isPaxRetrying.value = false

                    // Assigned just above, so it is non-null here.
                    val model = paymentSuccessTips!!
                    // The order locked before paying is unlocked only once the sale has succeeded.
                    orderCheckoutUnLock(this@CheckoutViewModel, model)
                }

            }.onFailure { error ->
                loadingMessage.value = ""
                isPaxRetrying.value = false
                // isRetryPay is set at the start of every attempt, so only a retried attempt's
                // failure takes this path; its third argument is true only for a retry that is not
                // a void.
                if (paxEcrPaying.isRetryPay) {
                    handlePaxPayFailure(checkoutRecordId, error, isNoVoid && !isVoid, true)
                } else if (error !is PaxTimeOutException) {
                    showPaxPayErrorDialog(
                        this@CheckoutViewModel,
                        { handlePayError(error) },
                        { handlePayError(error) },
                    )
                } else {
                    // A timed-out transaction is retried once after a short pause
                    loadingMessage.value = StringUtils.getString(R.string.ecr_retrying)
                    delay(1000L)
                    loadingMessage.value = ""
                    // A timed-out sale is retried only once: the retry passes isNoVoid = true,
                    // which sets isRetryPay, so a second failure goes to handlePaxPayFailure
                    // instead of looping back here.
                    startPaxStorePayForPaxEcrPayingModel(checkoutRecordId, true)
                }
            }
        }
    }

}
