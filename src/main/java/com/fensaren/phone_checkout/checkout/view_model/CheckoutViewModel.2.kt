package com.fensaren.phone_checkout.checkout.view_model

import kotlinx.coroutines.withTimeoutOrNull
import com.fensaren.project_common.utils.PriceFormatter as AmountUtils
import analytics.AnalyticsTracker
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils.getString
import com.fensaren.data.checkout.model.CheckoutOfflinePayResultModel
import com.fensaren.data.checkout.model.CheckoutSplitAdditionalCostModel
import com.fensaren.data.checkout.model.CheckoutSplitPaymentInfoModel
import com.fensaren.data.checkout.model.PollingStripePayResultModel
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.phone_checkout.R
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import payment.StripeManager
import util.NullableBooleans

class CheckoutViewModel internal constructor() : PrinterBaseViewModel(), DefaultLifecycleObserver {


    // Order flow
    var orderDetail: PhoneParentOrderDetailModel? = null
    var preCheckout: PreCheckoutModel? = null
    private var isCheckoutLoaded: Boolean = false
    private var currentOrderId: String? = null

    // Analytics
    val analyticsTracker: AnalyticsTracker = AnalyticsTracker()

    // Online pay
    private val onlinePayRepository = OnlinePayRepository()

    // Events
    val eventFlow: MutableSharedFlow<EventModel?> = MutableSharedFlow()

    // UI States
    val loadState: MutableState<LoadState> = mutableStateOf(LoadState.Idle)
    val loadState2: MutableState<LoadState> = mutableStateOf(LoadState.Idle)
    val errorMessage: MutableState<String> = mutableStateOf("")
    private val remainingAmount: MutableState<Long> = mutableLongStateOf(0L)
    private val splitPaidAmount: MutableState<Long> = mutableLongStateOf(0L)


    // 定义用于存储用户输入金额的状态变量
    val amountInput: MutableState<String> = mutableStateOf("0.0")  // 初始化为0.0
    private var hasSplitBill = false                    // 标记是否需要拆单支付

    val splitPaymentStates: SnapshotStateList<MutableState<CheckoutSplitPaymentInfoModel>> =
        mutableStateListOf()
    var currentSplitPayment: CheckoutSplitPaymentInfoModel? = null

    // Flag to track if fully paid
    val isFullyPaid: MutableState<Boolean> = mutableStateOf(false)
    private var amountCents: Long = 0
    private var additionalCosts: List<CheckoutSplitAdditionalCostModel>? = null
    private var cachedFee: Long = 0L
    private var amountSyncState: MutableState<Long>? = null


    /**
     * This uses the values "pay_at_cashier", "pay_at_cashier_success", "pay_success" and
     * "pay_fail".
     */
    val cardTypeState = mutableStateOf("pay_at_cashier")
    val isLoadingState = mutableStateOf(false)
    val isPayBusy = mutableStateOf(false)

    /**
     * 取消订单。
     *
     * 以原因 "other" 和备注 "kiosk_cancel" 调用 order repository，
     * 结果回调会接收仓库返回的 `Result`。
    */
    fun cancelOrder(callback: ((Result<Any?>) -> Unit)? = null) {
        viewModelScope.launch {
            // A missing shop or order id is sent as an empty string, not skipped.
            orderRepository.cancelOrder(
                shopId = getCurrentUser()?.shopId ?: "",
                orderId = orderDetail?.id ?: "",
                cancelReason = "other",
                remark = "kiosk_cancel"
            ).let {
                callback?.invoke(it)
            }
        }
    }

    /**
     * 将卡片类型状态更新为 “pay_at_cashier_success”，
     * 并以当前订单ID调用 printReceipt。
    */
    fun payAtCashierSuccess() {
        cardTypeState.value = "pay_at_cashier_success"
        printReceipt(orderDetail?.id ?: "")
    }

    /**
     * 按最后一个拆分条目的 enum 和 method_enum 查找支付渠道，
     * 若渠道为 "stripe" 则先通知 StripeManager，然后调用
     * resetSplitPayments。
    */
    fun payWithSelectedChannel() {
        // This guard is needed because last() throws on an empty list.
        if (splitPaymentStates.isEmpty()) return

        val channel =
            findPayChannel(
                splitPaymentStates.last().value.enum, splitPaymentStates.last().value.method_enum
            )
        // Only "stripe" triggers prepare(). resetSplitPayments runs for every channel, even when
        // findPayChannel returns null.
        if (channel?.enum == "stripe") {
            StripeManager.prepare()
        }

        resetSplitPayments()
    }


    /**
     * 轮询线下异步支付结果。
     *
     * 在 10 秒超时内最多查询 30 次，每次间隔 1 秒。成功时调用
     * `onPaymentSuccess`；失败、超时或出错时调用 `handleCheckoutFail`
     * 和 `handlePayError`。
    */
    suspend fun pollGetAsyncOfflinePayResult(transactionId: String) {
        // Set before polling and cleared on both the success and failure branches.
        errorMessage.value = getString(R.string.ghl_pay_processing_payment)
        val result = withTimeoutOrNull(10 * 1000L) {
            // 做轮询
            repeat(30) {
                // preCheckout must be set before polling; the !! throws if it is null.
                val queryResult = checkoutRepository.queryOfflinePayCheckout(
                    preCheckout = preCheckout!!,
                    transactionId = transactionId,
                    shopId = getCurrentUser()?.shopId ?: "",
                )
                if (queryResult.isSuccess) {
                    // On success the result is cast straight to CheckoutOfflinePayResultModel, so
                    // any other success type throws ClassCastException here.
                    val paymentResult = queryResult.getOrNull() as CheckoutOfflinePayResultModel
                    when (paymentResult.payment_status) {
                        "success" -> return@d paymentResult // 支付成功
                        "failed" -> return@d null // 支付失败，退出轮询
                        else -> delay(1000) // 实现每 1 秒轮询一次
                    }
                } else {
                    // A failed query ends polling at once with no retry, and its exception becomes
                    // the result passed to handlePayError.
                    return@d queryResult.exceptionOrNull()
                }
            }
            // Reached only after 30 pending replies. This shares the "failed" status's null
            // result, so both take the same failure path.
            return@d null // 次数用尽返回
        }
        when (result) {
            is CheckoutOfflinePayResultModel -> {
                // 调用支付回调方法，传递支付结果信息
                cardTypeState.value = "pay_success"
                // The transaction number prefers external_payment_id and falls back to payment_id.
                onPaymentSuccess(
                    amount = result.amount,
                    payChannel = result.payment_channel,
                    paySubChannel = result.payment_sub_channel,
                    paymentForm = result.payment_form,
                    externalChannel = result.external_channel,
                    paymentTime = result.payment_time,
                    transactionNumber = result.external_payment_id ?: result.payment_id,
                    isOrderClosed = NullableBooleans.orDefault(result.is_order_closed)
                )
                // 清空加载对话框的提示文字
                errorMessage.value = ""
            }

            else -> {
                // 轮询超时或错误，进行逻辑回退
                cardTypeState.value = "pay_fail"
                handleCheckoutFail()
                // Anything other than the model lands here: a null result becomes a bare
                // RuntimeException, and a Throwable is passed on as is.
                handlePayError((result as? Throwable) ?: RuntimeException())
                // 清空加载对话框的提示文字
                errorMessage.value = ""
            }
        }
    }

    /**
     * 将一笔拆分支付追加或累加到拆分列表中。
     *
     * 解析当前输入金额，累加到相同 `(渠道, 方法)` 的已有条目，
     * 否则追加一个新条目。随后更新已支付金额，并在剩余金额
     * 不大于零时标记 `isFullyPaid`。
    */
    fun addSplitPayment(channel: String, method: String) {
        // Cleared first so that if a later step throws, no earlier entry is left here.
        currentSplitPayment = null

        val payAmount = AmountUtils.parseAmount(amountInput.value)

        val index = splitPaymentStates.indexOfFirst {
            it.value.enum == channel && it.value.method_enum == method
        }
        if (index >= 0) {
            // 更新该索引下的 PaymentInfo
            val old = splitPaymentStates[index].value
            // Entries are merged by (channel, method), and a null old amount counts as 0.
            splitPaymentStates[index].value = CheckoutSplitPaymentInfoModel(
                (old.amount ?: 0L) + payAmount, channel, channel, method
            )
        } else {
            // 添加新的 PaymentInfo
            splitPaymentStates.add(
                mutableStateOf(
                    CheckoutSplitPaymentInfoModel(payAmount, channel, channel, method)
                )
            )
        }
        // 更新已支付金额
        splitPaidAmount.value = splitPaymentStates.sumOf { it.value.amount ?: 0L }

        // Runs after the paid total is summed and before remainingAmount is read below.
        updateCountdown()

        // This holds only the amount just entered, not the merged total. For example, entering 500
        // and then 300 on the same pair leaves 800 in the list but 300 here.
        currentSplitPayment = CheckoutSplitPaymentInfoModel(
            payAmount, channel, channel, method
        )

        // Overpayment also counts as fully paid. The flag is only ever set to true here, never
        // reset.
        if (remainingAmount.value <= 0) {
            isFullyPaid.value = true
        }
    }


    /**
     * 轮询 Stripe 支付结果。
     *
     * 在 10 秒超时内最多查询 30 次，每次间隔 1 秒。成功时以
     * `stripePaymentId` 作为交易号调用 `onPaymentSuccess`；失败、
     * 超时或出错时调用 `handleCheckoutFail` 和 `handlePayError`。
    */
    suspend fun pollGetStripePayResult(stripePaymentId: String) {
        errorMessage.value = getString(R.string.ghl_pay_processing_payment)
        val result = withTimeoutOrNull(10 * 1000L) {
            // 做轮询
            repeat(30) {
                // The query is keyed by preCheckoutRecordId; stripePaymentId is not sent and is
                // only used as the transaction number on success.
                val r = checkoutRepository.pollingStripePayResult(
                    preCheckoutId = preCheckout!!.preCheckoutRecordId, shopId = getCurrentUser()?.shopId ?: ""
                )
                if (r.isSuccess) {
                    val paymentResult = r.getOrNull() as PollingStripePayResultModel
                    when (paymentResult.status) {
                        "PAID_FINISH" -> return@d paymentResult // 支付成功
                        "PAID_FAIL" -> return@d null // 支付失败，退出轮询
                        else -> delay(1000) // 实现每 1 秒轮询一次
                    }
                } else {
                    return@d r.exceptionOrNull()
                }
            }
            return@d null // 次数用尽返回
        }

        when (result) {
            is PollingStripePayResultModel -> {
                // 调用支付回调方法，传递支付结果信息
                cardTypeState.value = "pay_success"
                // Stripe success takes the amount from preCheckout, not from the polling result,
                // and always reports the order as closed.
                onPaymentSuccess(
                    amount = preCheckout!!.amount,
                    payChannel = "stripe",
                    paySubChannel = "connect",
                    transactionNumber = stripePaymentId,
                    isOrderClosed = true
                )
                // 清空加载对话框的提示文字
                errorMessage.value = ""
            }

            else -> {
                // 轮询超时或错误，进行逻辑回退
                cardTypeState.value = "pay_fail"
                handleCheckoutFail()
                handlePayError((result as? Throwable) ?: RuntimeException())
                // 清空加载对话框的提示文字
                errorMessage.value = ""
            }
        }
    }

}
