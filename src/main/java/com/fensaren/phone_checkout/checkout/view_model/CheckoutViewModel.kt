/*
 * Runs the payment of one order. initData loads the user, the shop settings and the order.
 * amountState, splitPaymentStates, remainingAmount and changeAmount then track what is due, what
 * has been entered and what is left over. Choosing a method puts one entry in splitPaymentStates,
 * and paySplitPayment dispatches on its method_enum to a backend terminal flow, a PAX SI or PAX
 * Store sale, a QR scan or a Stripe Terminal collection. Most flows first call preCheckoutRequest
 * and store the result in preCheckout, which offlinePay, the pollers and the sale builders read
 * later. Results show through payResultText, cardTypeState and payErrorMessage, and printReceipt
 * prints the order.
 */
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
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsTracker
import app.checkout.binding.lockOrderBeforeStartPay
import app.checkout.binding.orderCheckoutUnLock
import app.checkout.binding.preOfflineCheckout
import app.checkout.binding.refreshCheckoutState
import app.checkout.binding.showPaxPayErrorDialog
import app.checkout.state.CheckoutState
import cache.CheckoutCache
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.StringUtils.getString
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.exception.CheckoutSplitResponseDishesErrorException
import com.fensaren.data.checkout.model.AdditionalCharge
import com.fensaren.data.checkout.model.AdditionalChargeModel
import com.fensaren.data.checkout.model.AdditionalCostsListModel
import com.fensaren.data.checkout.model.CheckoutOfflinePayResultModel
import com.fensaren.data.checkout.model.CheckoutSplitAdditionalCostModel
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.checkout.model.CheckoutSplitPaymentInfoModel
import com.fensaren.data.checkout.model.DishesItemListModel
import com.fensaren.data.checkout.model.FareModel
import com.fensaren.data.checkout.model.PollingStripePayResultModel
import com.fensaren.data.checkout.model.StripeConnectionTokenModel
import com.fensaren.data.checkout.model.TaxParamsModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.exception.FeeDifferenceException
import com.fensaren.data.order.exception.NotSupportPaymentMethodException
import com.fensaren.data.order.exception.OrderStatusAbnormalException
import com.fensaren.data.order.exception.PaymentFailedException
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail.getPaymentInfo
import com.fensaren.data.order.model.detail_v2.paymentInfo
import com.fensaren.data.order.model.ext.getPayingInfoModel
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.data.order.model.ext.isFeeV2
import com.fensaren.data.order.model.ext.isPayingOrder
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.pay.pax_si.exception.AdyPaxException
import com.fensaren.data.pay.pax_si.exception.AdyPaxResponseException
import com.fensaren.data.pay.pax_si.exception.PaxAbortedException
import com.fensaren.data.pay.pax_si.exception.PaxAuthorizationException
import com.fensaren.data.pay.pax_si.exception.PaxException
import com.fensaren.data.pay.pax_si.exception.PaxInsufficientFundUserDeclineException
import com.fensaren.data.pay.pax_si.exception.PaxTimeOutException
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.pay.pax_si.repository.PaxSiRepository
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.model.PhonePayChannelListModel
import com.fensaren.data.shop.model.RoundingSettingModel
import com.fensaren.data.shop.model.ShopPaymentSettingModel
import com.fensaren.data.shop.model.SpecialDiscountSettingModel
import com.fensaren.data.shop.model.pay_channel_enum_cash
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.activity.CheckoutActivity
import com.fensaren.phone_checkout.checkout.model.PaymentSuccessDialogTipsModel
import com.fensaren.phone_common.checkout.model.paymentChannel
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import com.fensaren.print_template.template_mob.model.AdditionCostModel
import com.fensaren.print_template.template_mob.model.DisheModel
import com.fensaren.print_template.template_mob.model.ExtraNeedingModel
import com.fensaren.print_template.template_mob.model.TemplateDataModel
import com.fensaren.print_template.template_mob.model.TemplatePayInfo
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.utils.PriceFormatter
import com.stripe.stripeterminal.external.models.TerminalErrorCode
import com.stripe.stripeterminal.external.models.TerminalException
import config.CurrencyConfig
import dagger.hilt.android.lifecycle.HiltViewModel
import dialog.CommonDialog
import dialog.CommonDialogParams
import helper.DishListHelper
import helper.PayChannelFormatter
import ext.orFalse
import printing.MobPrinter
import helper.CheckoutHelper
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withTimeoutOrNull
import logging.ApiErrorLogger
import logging.Logger
import logging.TraceContext
import helper.PayHelperManager
import helper.PayResultFlow
import pax.PaxStoreTerminal
import pax.paxCancelCodes
import printer.PrinterConnector
import printing.ReceiptPrinter
import helper.StripeTerminalManager
import mapper.OrderSplitMapper
import time.TimeUtils as DateUtils
import util.NullableBooleans

/**
 * The checkout of one order: its amount due, the pay channels, the split of the bill, and the
 * payment on each channel (cash, terminals through the backend, PAX SI, PAX Store, Stripe).
 */
@HiltViewModel
class CheckoutViewModel @Inject constructor(
    private val printerRepository: PrinterRepository,
    cloudPrinterRepository: CloudPrinterRepository,
    private val userRepository: UserRepository,
    val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository,
    val checkoutRepository: CheckoutRepository,
    private val changeScheduleRepository: ChangeScheduleRepository,
    private val onlinePayRepository: OnlinePayRepository

) : PrinterBaseViewModel(
    printerRepository,
    cloudPrinterRepository,
    userRepository,
    shopRepository,
    orderRepository,
    null,
    onlinePayRepository
), DefaultLifecycleObserver {

    private val _eventFlow = MutableStateFlow<EventModel<*>?>(null)

    /**
     * Whole-screen load state: initData sets Loading, handleOrderLoaded sets Completed or Error
     * once the order load ends, and reloadDataInBackground sets Error for an order that is neither
     * UNPAID nor PAID.
     */
    val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    /**
     * Set only by handleCheckoutFail, when polling for an offline or Stripe result ends without a
     * paid answer.
     */
    val loadState2 = mutableStateOf<LoadState>(LoadState.NoLoading)

    /**
     * Text of the loading prompt. The pollers show a processing message here while they query and
     * clear it afterwards, checkPayingStatus shows a loading text, and a PAX Store sale with the
     * partial response code puts its notice here.
     */
    val errorMessage = mutableStateOf<String>("")

    /**
     * selectPaymentMethod shows the awaiting-payment status text only while this is true.
     */
    val isAwaitingPayment = mutableStateOf(false)
    var specialDiscountSettings: List<SpecialDiscountSettingModel>? = null

    /**
     * True when the cached module setting's shift_feature_status is activated; stays as it was
     * when no module setting is cached.
     */
    var isCashPayEnabled = false

    var isCheckoutLocked = false
    /**
     * Bill id passed to initData. buildCheckoutData sends it as both checkout_bill_id and
     * split_checkout_bill_id, and ghlWanPayCheckoutV2 uses it as the payment id.
     */
    var checkoutBillId = ""
    val billIdState = mutableStateOf<String>("")

    /**
     * Open pay channels of the shop, replaced as a whole by setShopPaymentSetting; findPayChannel
     * and selectPaymentMethod search it.
     */
    val payChannelList = mutableStateListOf<PhonePayChannelListModel>()
    /**
     * Amount still due. getOrderDetail first takes the unpaid total, and updatePayable then
     * replaces it with the payable amount that cacheStore computes. computeTotalAmount adds the
     * temporary charges to it.
     */
    val amountState = mutableStateOf(0L)
    val paidAmount = mutableStateOf(0L)
    /**
     * Amount still to be entered. updateCountdown and resetSplitPayments keep it at zero or above
     * and move any overpayment to changeAmount.
     */
    val remainingAmount = mutableStateOf(0L)
    /**
     * Sum of the amounts in splitPaymentStates, recomputed whenever an entry is added, lowered or
     * cleared.
     */
    val splitPaidAmount = mutableStateOf(0L)
    /**
     * Overpayment beyond the total; sent as fare.pay_total_fee in the checkout data.
     */
    val changeAmount = mutableStateOf(0L)
    /**
     * Added to the entered amounts in resetSplitPayments; resetOrderDiscount sets it back to zero.
     */
    val additionalChargeAmount = mutableStateOf(0L)

    /**
     * resetOrderDiscount emits an empty string here after the discount is cleared.
     */
    val refreshSignal = MutableSharedFlow<String>()
    /**
     * Amount text of the next split entry. addSplitPayment parses it, and recalculateAmounts
     * refills it with the remaining amount, so by default a new entry covers everything still due.
     */
    val amountInput = mutableStateOf("")

    // 累计分次支付列表
    val splitPaymentStates = mutableStateListOf<MutableState<CheckoutSplitPaymentInfoModel>>()
    /**
     * Set when an addition leaves nothing remaining; cleared when a split is undone or a split
     * payment starts.
     */
    val isFullyPaid = mutableStateOf(false)
    /**
     * Message shown after a failed payment; handlePayError and the Stripe minimum-amount check
     * write it.
     */
    val payErrorMessage = mutableStateOf("")
    /**
     * Names of the dishes the backend listed in a CheckoutSplitResponseDishesErrorException;
     * handlePayError empties it on every error.
     */
    val errorDishNames = mutableStateListOf<String>()
    /**
     * Extra costs of the order, filled from OrderSplitMapper. They are sent in the checkout data
     * and pushed into cacheStore.
     */
    var additionalCosts: MutableList<CheckoutSplitAdditionalCostModel> = ArrayList()
    /**
     * Dishes being paid for. updateSplitDishes and getOrderDetail replace them, buildCheckoutData
     * sends them merged, and getSplitDishes filters them when any has a special discount.
     */
    private var splitDishes: MutableList<CheckoutSplitDishesModel> = ArrayList()

    val currentPayItem = mutableStateOf(null as CheckoutSplitPaymentInfoModel?)

    /**
     * Temporary charges: each amount adds to computeTotalAmount, and each charge is sent in
     * additional_charges_list.
     */
    val additionalCharges = mutableListOf<AdditionalCharge>()

    /**
     * Read through getTimeoutValue and passed to cacheStore as its timeout value.
     */
    val successTipsState = mutableStateOf(0L)
    /**
     * Set from the order in getOrderDetail. When true, no tax snapshot is sent for the service fee
     * or for the additional costs.
     */
    var isFeeV2 = false

    // 支付成功后的展示信息
    var paymentSuccessTips: PaymentSuccessDialogTipsModel? = null
    /**
     * Loaded order. buildCheckoutRequest dereferences it with !!, so the amount methods that build
     * the cache must run only after getOrderDetail has stored one.
     */
    var orderDetail: PhoneParentOrderDetailModel? = null

    /**
     * True while a PAX Store partial-response notice is open. checkPayingStatus does nothing while
     * it is set, and either dialog button clears it.
     */
    var hasSplitBill = false
    @JvmField
    var orderDetailState: CheckoutState? = null

    /**
     * Last single addition made by addSplitPayment, holding only that call's amount;
     * resetSplitPayments subtracts exactly this from the matching entry.
     */
    var currentSplitPayment: CheckoutSplitPaymentInfoModel? = null
    /**
     * Dish discount; resetSplitPayments adds it back to the amount due only while order discount
     * is enabled.
     */
    var discountState = mutableStateOf(0L)
    /**
     * checkPayingStatus stops resuming a paying order once this reaches 3.
     */
    var unlockFailCount: Long = 0L
    /**
     * Sent negated as fare.additional_charge, so a value of 50 goes out as -50;
     * resetServiceDiscount sets it to 0.
     */
    var amountSyncState = mutableStateOf(0L)
    /**
     * Also stored in cacheStore through setRoundingSetting.
     */
    var roundingSetting: RoundingSettingModel? = null
    val hasTipState = mutableStateOf(false)
    /**
     * Calculation cache. buildCheckoutRequest fills it with the current order, dishes, discount
     * flags, costs and package fee before updatePayable reads its payable amount.
     */
    val cacheStore = CheckoutCache()

    /**
     * Backend amount from a FeeDifferenceException, formatted for display.
     */
    var feeAmountText = mutableStateOf("")

    /**
     * Result of the last preCheckoutRequest that a flow stored. offlinePay, the pollers, the PAX
     * builders and the GHL checkouts read its amount and record id, and several of them
     * dereference it with !!.
     */
    var preCheckout: PreCheckoutModel? = null
    private var paymentSetting: ShopPaymentSettingModel? = null
    var isDiscounted = false
    var isCheckoutLoaded = false
    /**
     * Passed to cacheStore; resetOrderDiscount sets it back to 0.0.
     */
    var discountRate: Double = 0.0

    /**
     * Screen step as a string, such as pay_success, pay_fail or check_pay_result_loading, set by
     * the payment flows.
     */
    val cardTypeState = mutableStateOf<String>("select_pay_type")

    var currentOrderId: String? = null
    var currentAccountNo: String? = null
    /**
     * Package fee kept when getOrderDetail loads an unpaid order; getUnpaidPackageFee returns it
     * instead of the order's fee while isDiscounted2 is true.
     */
    private var cachedFee: Long = 0L
    /**
     * True only while preCheckoutRequest waits for the backend.
     */
    private val isLoading = mutableStateOf<Boolean>(false)

    /**
     * Set when a terminal can't be used: the PAX Store init failed, or a Stripe Terminal check did
     * not pass.
     */
    val terminalErrorMessage = mutableStateOf<String>("")

    val amountState2 = mutableStateOf(0L)

    /**
     * Created on first use. Both a new PAX SI sale and a resumed one connect it to the configured
     * terminal before sending.
     */
    private val paxSiRepository by lazy { PaxSiRepository() }

    // PaxEcr正在支付的信息
    var paxEcrPaying: PaxEcrPayingModel = PaxEcrPayingModel()
    private val isLoadingState = mutableStateOf(false)

    private val payMutex by lazy { Mutex() }

    /**
     * onResume sets it back to false.
     */
    val isPayBusy = mutableStateOf(false)
    /**
     * When true, getUnpaidPackageFee returns cachedFee instead of the order's own unpaid package
     * fee.
     */
    var isDiscounted2 = false

    // Analytics
    val analyticsTracker: AnalyticsTracker = AnalyticsTracker()

    // Events
    val eventFlow: MutableSharedFlow<EventModel<*>?> = MutableSharedFlow()

    // Number of failed payment attempts
    var payFailCount: Long = 0

    /**
     * While true, selectPaymentMethod refuses every method except pay at cashier.
     */
    var isPartiallyApproved: Boolean = false

    /**
     * Last pay type given to selectPaymentMethod, stored with the method below before any routing.
     */
    var selectedPayType: String? = null

    var selectedPaymentMethod: String? = null

    /**
     * Status text; selectPaymentMethod sets the awaiting-payment text only when isAwaitingPayment
     * is true.
     */
    val payStatusText = mutableStateOf("")

    /**
     * Payment step as a string. printReceipt checks it for pay_success to choose between the
     * checkout receipt and the dine-in one, and to decide whether to print the payment lines.
     */
    val payResultText = mutableStateOf("")

    private val lazyHelper = lazy { CheckoutHelper() }

    var startTime = 0L
    var isProcessing = false
    lateinit var mobPrinter: MobPrinter
    var isSalePriceInclusiveTax = false
    var resultMessage: String? = null
    val isPaymentDone = mutableStateOf(false)
    val tableNumber = mutableStateOf("")
    val totalAmount = mutableStateOf(0L)
    val payableAmount = mutableStateOf(0L)
    val isSubmitting = mutableStateOf(false)
    val noteText = mutableStateOf("")
    val tags = mutableStateListOf<String>()
    val currentUserState = mutableStateOf<User?>(null)
    val isOrderDiscount = mutableStateOf(false)
    var paxEcrPayingModel = PaxEcrPayingModel()
    val isPrinting = mutableStateOf(false)

    private val payResultFlow = lazy { PayResultFlow(checkoutRepository) }

    /**
     * Same list as splitPaymentStates under another name. The terminal flows read its first or
     * last entry, so it must be non-empty when they run.
     */
    val paymentInfoList: SnapshotStateList<MutableState<CheckoutSplitPaymentInfoModel>> get() = splitPaymentStates

    var splitAdditionalCosts: List<CheckoutSplitAdditionalCostModel>? = null

    var isSelectDivide = false

    var extraInfo: String? = null

    lateinit var discountState2: MutableState<Long>

    val loadingMessage: MutableState<String> = mutableStateOf("")

    val payAmountState: MutableState<Long> = mutableStateOf(0L)

    var payTimeState: MutableState<Long> = mutableStateOf(0L)

    var paxProcessingState: Boolean by mutableStateOf(false)

    // Set once the PAX terminal has been initialised successfully
    val isPaxReady: MutableState<Boolean> = mutableStateOf(false)

    lateinit var inputText: MutableState<String>
    lateinit var isVisible: MutableState<Boolean>
    lateinit var labelText: MutableState<String>
    lateinit var lazyValue: Lazy<*>
    var isReady: Boolean = false
    var selectedText: String? = null

    // A terminal payment is running.
    val payingState = mutableStateOf(false)
    // The sale is being sent to the terminal again.
    val retryPayState = mutableStateOf(false)
    /**
     * Decides whether resetSplitPayments adds discountState back to the amount due.
     */
    private val orderDiscountEnabled get() = isOrderDiscount.value
    private val paxStoreTerminal = PaxStoreTerminal

    /**
     * Undoes the last addSplitPayment: it subtracts currentSplitPayment's amount from the entry
     * with the same enum and method_enum, then recomputes paid, remaining and change. Take
     * amountState 1000 with no discount or charges, entries cash 600 and card 400, and
     * currentSplitPayment card 400. The card entry drops to 0 and is removed, splitPaidAmount
     * becomes 600 and remainingAmount 400. Does nothing when currentSplitPayment is null.
     */
    fun resetSplitPayments() {
        isFullyPaid.value = false
        currentSplitPayment?.also { selected ->
            // 在匹配的付款方式上减去 selected.amount
            changeAmount.value = 0
            val match = splitPaymentStates.find {
                it.value.enum == selected.enum &&
                        it.value.method_enum == selected.method_enum
            }
            // Without a matching entry nothing is subtracted, but the totals below are still
            // recomputed.
            if (match != null) {
                val updatedAmount = (match.value.amount ?: 0L) - (selected.amount ?: 0L)
                if (updatedAmount > 0) {
                    // Assigning a new model to the entry's state notifies its readers; the rebuilt
                    // entry carries only amount, enum, pay_channel and method_enum.
                    match.value = CheckoutSplitPaymentInfoModel(
                        amount = updatedAmount,
                        enum = selected.enum,
                        pay_channel = selected.enum,
                        method_enum = selected.method_enum
                    )
                } else {
                    splitPaymentStates.remove(match) // If the pay channel gets to 0, remove its split entry
                }
            }
            //重算remaining
            splitPaidAmount.value = splitPaymentStates.sumOf { it.value.amount ?: 0L }
            val paymentAmount = splitPaidAmount.value + additionalChargeAmount.value
            // The discount is added back only while orderDiscountEnabled is true.
            val constAmount = amountState.value + if (orderDiscountEnabled) discountState.value else 0L
            // When the total paid is at or above the amount due, remaining is 0 and the excess
            // goes to change; a total of 1000 with 1200 paid gives change 200.
            remainingAmount.value = if (paymentAmount < constAmount) {
                 constAmount - paymentAmount
            } else {
                changeAmount.value = paymentAmount - constAmount
                0
            }

            // Copies the new remaining amount into amountInput.
            recalculateAmounts()
        }
    }

    /**
     * Sends an account number with the stored pre-checkout to the backend, for the pay channel of
     * the first split entry. An answer that closes the order or is already synced ends in
     * onPaymentSuccess. Any other successful answer is polled for its result, and a failure sets
     * pay_fail and goes to handlePayError. preCheckout and at least one split entry must already
     * exist.
     */
    fun offlinePay(accountNo: String) {
        cardTypeState.value = "check_pay_result_loading"
        viewModelScope.launch {
            loadingMessage.value =
                StringUtils.getString(R.string.ghl_pay_scanning_completed_checking_payement)

            // The channel is looked up from the first entry; when none matches, empty strings are
            // sent as channel and method.
            val channel = findPayChannel(
                paymentInfoList.first().value.enum,
                paymentInfoList.first().value.method_enum
            )

            val result = checkoutRepository.offlinePayCheckout(
                accountNo = accountNo,
                amount = preCheckout!!.amount ?: 0,
                paymentId = preCheckout!!.preCheckoutRecordId,
                paymentChannel = channel?.enum ?: "",
                paymentMethod = channel?.method_enum ?: "",
                shopId = getCurrentUser()?.shopId ?: ""
            )
            // The closed and synced branches make the same onPaymentSuccess call, with the
            // external payment id preferred over the backend payment id as the transaction number.
            result.onSuccess { res ->
                if (res.is_order_closed.orFalse()) {
                    onPaymentSuccess(
                        amount = res.amount,
                        payChannel = res.payment_channel,
                        paySubChannel = res.payment_sub_channel,
                        paymentForm = res.payment_form,
                        externalChannel = res.external_channel,
                        paymentTime = res.payment_time,
                        transactionNumber = res.external_payment_id ?: res.payment_id,
                        isOrderClosed = res.is_order_closed.orFalse()
                    )
                    loadingMessage.value = ""
                } else {
                    if (res.is_sync) {
                        onPaymentSuccess(
                            amount = res.amount,
                            payChannel = res.payment_channel,
                            paySubChannel = res.payment_sub_channel,
                            paymentForm = res.payment_form,
                            externalChannel = res.external_channel,
                            paymentTime = res.payment_time,
                            transactionNumber = res.external_payment_id ?: res.payment_id,
                            isOrderClosed = res.is_order_closed.orFalse()
                        )
                        loadingMessage.value = ""
                        return@onSuccess
                    }
                    // Neither closed nor synced yet: confirm the payment on its channel
                    pollGetAsyncOfflinePayResult(channel?.enum ?: "")
                }
            }

            // Clears the loading text before handlePayError, which also undoes the last split
            // addition.
            result.onFailure { throwable: Throwable ->
                payResultText.value = "pay_fail"
                loadingMessage.value = ""
                handlePayError(throwable)
            }
        }
    }

    /**
     * 取消订单。
     *
     * 以原因 "other" 和备注 "kiosk_cancel" 调用 order repository，
     * 结果回调会接收仓库返回的 `Result`。
    */
    fun cancelOrder(callback: ((Result<Any?>) -> Unit)? = null) {
        viewModelScope.launch {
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
        // printReceipt picks the receipt type from payResultText, which this method leaves
        // unchanged; only cardTypeState moves to the cashier success step.
        printReceipt(orderDetail?.id ?: "")
    }

    /**
     * 按最后一个拆分条目的 enum 和 method_enum 查找支付渠道，
     * 若渠道为 "stripe" 则先通知 StripeTerminalManager，然后调用
     * resetSplitPayments。
    */
    fun payWithSelectedChannel() {
        // Without a split entry there is no channel to look up, and last() below would throw.
        if (splitPaymentStates.isEmpty()) return

        val channel =
            findPayChannel(
                splitPaymentStates.last().value.enum, splitPaymentStates.last().value.method_enum
            )
        if (channel?.enum == "stripe") {
            StripeTerminalManager.prepare()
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
    suspend fun pollGetAsyncOfflinePayResult(paymentChannel: String) {
        errorMessage.value = getString(R.string.ghl_pay_processing_payment)
        // withTimeoutOrNull yields null on timeout. So result is a paid model, a Throwable from a
        // failed query, or null for a failed, exhausted or timed-out poll. Each pending answer
        // waits 1 second, so the 10-second limit is reached after about ten pending answers,
        // before all 30 repeats.
        val result = withTimeoutOrNull(10 * 1000L) d@{
            // 做轮询
            repeat(30) {
                val queryResult = checkoutRepository.queryOfflinePayCheckout(
                    preCheckoutModel = preCheckout!!,
                    paymentChannel = paymentChannel,
                    shopId = getCurrentUser()?.shopId ?: "",
                )
                if (queryResult.isSuccess) {
                    // A successful query is taken to carry a CheckoutOfflinePayResultModel; the
                    // cast throws otherwise.
                    val paymentResult = queryResult.getOrNull() as CheckoutOfflinePayResultModel
                    when (paymentResult.payment_status) {
                        "success" -> return@d paymentResult // 支付成功
                        "failed" -> return@d null // 支付失败，退出轮询
                        else -> delay(1000) // 实现每 1 秒轮询一次
                    }
                } else {
                    // The query's exception is returned as the block's value, so it reaches
                    // handlePayError below instead of being thrown.
                    return@d queryResult.exceptionOrNull()
                }
            }
            return@d null // 次数用尽返回
        }
        when (result) {
            is CheckoutOfflinePayResultModel -> {
                // 调用支付回调方法，传递支付结果信息
                cardTypeState.value = "pay_success"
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
                // A null result becomes a plain RuntimeException, which handlePayError's last
                // branch turns into the generic payment-failed message.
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
    fun addSplitPayment(channel: String, method: String?) {
        currentSplitPayment = null

        // The entry's amount comes from the input text, which recalculateAmounts normally fills
        // with the remaining amount.
        val payAmount = PriceFormatter.parseAmount(amountInput.value)

        val index = splitPaymentStates.indexOfFirst {
            it.value.enum == channel && it.value.method_enum == method
        }
        // There is one entry per enum and method pair: a repeated pair adds to its amount instead
        // of adding a row.
        if (index >= 0) {
            // 更新该索引下的 PaymentInfo
            val old = splitPaymentStates[index].value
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

        // Recomputes remainingAmount and changeAmount from the new paid sum before the fully-paid
        // check below reads them; a total of 1000 with 700 paid leaves 300 remaining.
        updateCountdown()

        // Holds only this call's amount, not the merged total, so resetSplitPayments undoes just
        // this addition.
        currentSplitPayment = CheckoutSplitPaymentInfoModel(
            payAmount, channel, channel, method
        )

        // Only ever sets the flag here; resetSplitPayments and paySplitPayment clear it.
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
        val result = withTimeoutOrNull(10 * 1000L) d@{
            // 做轮询
            repeat(30) {
                // The query is keyed by the pre-checkout record id; stripePaymentId is used only
                // as the transaction number below.
                val queryResult = checkoutRepository.pollingStripePayResult(
                    preCheckoutId = preCheckout!!.preCheckoutRecordId, shopId = getCurrentUser()?.shopId ?: ""
                )
                if (queryResult.isSuccess) {
                    val paymentResult = queryResult.getOrNull() as PollingStripePayResultModel
                    when (paymentResult.status) {
                        "PAID_FINISH" -> return@d paymentResult // 支付成功
                        "PAID_FAIL" -> return@d null // 支付失败，退出轮询
                        else -> delay(1000) // 实现每 1 秒轮询一次
                    }
                } else {
                    return@d queryResult.exceptionOrNull()
                }
            }
            return@d null // 次数用尽返回
        }

        when (result) {
            is PollingStripePayResultModel -> {
                // 调用支付回调方法，传递支付结果信息
                cardTypeState.value = "pay_success"
                // The amount shown comes from the pre-checkout, not from the poll result, and the
                // order is reported as closed.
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

    /**
     * Starts payment for a chosen method. Pay at cashier always proceeds, while after 3 failed
     * attempts or during a partial approval only a toast appears. Otherwise the split list is
     * replaced by one entry for the open channel with this method_enum, using the amount in
     * amountInput, and that entry is paid. The channel is matched by method_enum alone. When none
     * matches, the list is left empty and nothing is paid.
     */
    fun selectPaymentMethod(activity: Activity, payType: String?, paymentMethod: String) {
        selectedPayType = payType
        selectedPaymentMethod = paymentMethod
        if (payType == "pay_at_cashier") {
            payAtCashier()
        } else if (payFailCount >= 3L) {
            ToastUtils.showShort(R.string.ecr_try_other_payment_method)
        } else {
            if (!isPartiallyApproved) {
                splitPaymentStates.clear()
                val payChannelModel = payChannelList.firstOrNull { it.method_enum == paymentMethod }
                if (payChannelModel != null) {
                    if (isAwaitingPayment.value) {
                        payStatusText.value = StringUtils.getString(R.string.ghl_pay_awaiting_payment)
                    }
                    addSplitPayment(payChannelModel.paymentChannel, payChannelModel.method_enum)
                    paySplitPayment(activity)
                }
                return
            }
            ToastUtils.showShort(R.string.ecr_partially_approved1)
        }
    }

    /**
     * Sends the current checkout data to the backend. A failure sets pay_fail and is shown through
     * handlePayError. The caller gets the result either way and must store a success in
     * preCheckout itself.
     */
    suspend fun preCheckoutRequest(): Result<PreCheckoutModel> {

        isLoading.value = true

        val checkoutData = buildCheckoutData()

        val result = onlinePayRepository.preCheckout(checkoutData)

        result.onSuccess {
            isLoading.value = false
        }

        result.onFailure { exception ->
            isLoading.value = false
            cardTypeState.value = "pay_fail"
            handlePayError(exception)
        }

        return result
    }

    /**
     * Empties the split entries but leaves remaining and change as they were; updateSplitDishes
     * and getOrderDetail recompute them afterwards.
     */
    fun clearSplitPayments() {

        splitPaidAmount.value = 0L

        splitPaymentStates.clear()
    }

    /**
     * Prints the order's receipt. When the repository lists any printers, each one asks the
     * backend for the content and prints it. After pay_success that is the checkout receipt and
     * condition; otherwise it is the dine-in receipt with new_order_to_confirm. With no printers
     * listed, the order is fetched and laid out here for the shop's first universal receipt
     * printer, and a failed fetch prints nothing.
     */
    fun printReceipt(orderId: String) {

        viewModelScope.launch() {

            val printerList = printerRepository.getPrinters("")

            // Configured printers fetch the receipt content per printer
            if (printerList.isNotEmpty()) {
                printerList
                    .forEach { printer ->
                        printerRepository.queryContentAndPrint(
                            shopId = getCurrentUser()?.shopId.orEmpty(),
                            orderId = orderId,
                            receiptType = if (payResultText.value == "pay_success") {
                                "checkout"
                            } else {
                                "customer_dine_in"
                            },
                            printCondition = if (payResultText.value == "pay_success") {
                                "checkout"
                            } else {
                                "new_order_to_confirm"
                            },
                            printerEntity = printer
                        )
                    }

                return@launch
            }

            val result = orderRepository.fetchOrderDetail(
                orderId,
                getCurrentUser()?.shopId.orEmpty(),
                false

            )

            // Dish lines flatten the dishes of every sub-order. A dish's price is its sale price
            // times its quantity, and an extra's price is its quantity times its sale price, so 2
            // × 150 gives 300 before formatting.
            result.onSuccess { result ->

                ReceiptPrinter.print(
                    getPrinter(),

                    TemplateDataModel(
                        result.fare.additional_costs?.map {

                            AdditionCostModel(it.name, PriceFormatter.format(it.amount))
                        } as ArrayList<AdditionCostModel>?,
                        result.subOrders?.map { subOrder ->

                            (subOrder.dishesItems.items ?: listOf()).map { d ->
                                DisheModel(
                                    d.quantity,
                                    d.extraNeedings?.flatMap { extraNeeding ->
                                        extraNeeding.values.map { v ->
                                            ExtraNeedingModel(
                                                v.quantity,
                                                v.name,
                                                PriceFormatter.format(v.quantity * v.sale_price)
                                            )
                                        }
                                    } as ArrayList<ExtraNeedingModel>?,
                                    d.extraOptions?.flatMap { extraOption -> extraOption.values.map { v -> v.name } } as ArrayList<String>?,
                                    d.id,
                                    d.spuName,
                                    PriceFormatter.format(d.fare?.sale_price?.times(d.quantity) ?: 0L),
                                    d.remark
                                )
                            }
                        }?.flatten() as ArrayList<DisheModel>?,
                        PriceFormatter.format(result.fare.dishes_total),
                        result.orderId,
                        TimeUtils.millis2String(
                            result.times.create_at ?: 0L,
                            "MM-dd HH:mm"
                        ),
                        "#" + result.pickUpCode,
                        result.orderType,
                        TimeUtils.millis2String(
                            System.currentTimeMillis(),
                            "MM-dd HH:mm"
                        ),
                        getCurrentUser()?.shopName.orEmpty(),
                        null,
                        PriceFormatter.format(result.fare.order_total),
                        "Kiosk",
                        if (payResultText.value != "pay_success") null else result.payment?.paymentInfo?.pay_amount_infos?.map {
                            // Payment lines are printed only after pay_success; otherwise the list
                            // is null.
                            TemplatePayInfo(
                                PriceFormatter.format(it.amount),
                                PayChannelFormatter.formatPayChannel(
                                    it.pay_channel,
                                    it.pay_sub_channel,
                                    it.payment_form
                                )
                            )
                        } as ArrayList<TemplatePayInfo>?,
                        result.subOrders?.firstOrNull()?.remark,
                        result.fare.package_fee ?: 0L,
                        result.fare.service_fee,
                        result.fare.dishes_taxes
                    )

                )

            }

        }

    }

    /**
     * Pays the last split entry by its channel's method_enum. card_present starts the PAX SI sale
     * and pax_si the PAX Store sale. terminal_card, terminal_wallet and ecr go through
     * startOfflineWanPay, pos and spin through the configured-terminal flow, h2h and quick_pay
     * through the QR scan, and connect through Stripe. Other methods, or an entry whose channel
     * isn't found, start nothing.
     */
    fun paySplitPayment(activity: Activity, isCard: Boolean = false) {
        isFullyPaid.value = false
        val checkoutSplitPaymentInfoModel = splitPaymentStates.last().value
        findPayChannel(
            checkoutSplitPaymentInfoModel.enum,
            checkoutSplitPaymentInfoModel.method_enum
        )?.let { payChannelModel ->

            when (payChannelModel.method_enum) {
                "card_present" -> {
                    startAdyPaxSiPay(activity)
                }

                "terminal_card" -> {
                    // With isPAX true the shop's terminal config must match platform rm and this
                    // method; terminal_wallet below looks up a device instead.
                    startOfflineWanPay("rm", payChannelModel.method_enum, true)
                }

                "pax_si" -> {
                    startPaxStorePay(activity)
                }

                "terminal_wallet" -> {
                    startOfflineWanPay("rm", payChannelModel.method_enum)
                }

                "ecr" -> startOfflineWanPay("ghl", "ecr", true)

                "h2h", "quick_pay" -> {
                    startGhlEWalletPay(activity)
                }

                "pos" -> {
                    // The channel enum chooses the terminal platform: 2pos for the 2pos channel
                    // and dime for any other pos channel.
                    if (payChannelModel.enum == "2pos") {
                        startOfflineWanPayV2("2pos", method = "pos")
                    } else {
                        startOfflineWanPayV2("dime", method = "pos")
                    }

                }

                "spin" -> {
                    startOfflineWanPayV2(
                        type = "ipos_pays",
                        method = "spin"
                    )
                }

                "connect" ->
                    startStripeConnectPay(activity)

                else -> {

                }
            }

        }

    }

    fun refresh() {
        viewModelScope.launch {
            verifyOrderOf(
                orderDetail?.id.orEmpty()
            )
        }
    }

    /**
     * Rebuilds the cache snapshot and takes its payable amount as the new amountState. It needs
     * orderDetail loaded, because buildCheckoutRequest dereferences it.
     */
    fun updatePayable() {
        amountState.value = buildCheckoutRequest().calculate().payable
    }

    fun getLazyHelper(): CheckoutHelper {
        return lazyHelper.value
    }

    fun createPayResultFlow(): PayResultFlow = payResultFlow.value

    /**
     * Shows a finished payment. A missing amount becomes 0, a missing payment time becomes the
     * current time formatted to the minute, and a missing closed flag counts as false. It then
     * moves cardTypeState to pay_success and prints the receipt, whose type follows payResultText;
     * this method doesn't set payResultText.
     */
    fun onPaymentSuccess(
        amount: Long?,
        payChannel: String?,
        paySubChannel: String?,
        paymentForm: String? = null,
        externalChannel: String? = null,
        paymentTime: Long? = null,
        transactionNumber: String?,
        isOrderClosed: Boolean?,
    ) {
        paymentSuccessTips = PaymentSuccessDialogTipsModel(
            amount = amount ?: 0L,
            payChannel = PayChannelFormatter.formatPayChannel(
                paymentChannel = payChannel.orEmpty(),
                subChannel = paySubChannel,
                paymentForm = paymentForm
            ),
            externalPayChannel = externalChannel.orEmpty(),
            paySubChannel = "",
            payTime = TimeUtils.millis2String(
                paymentTime ?: System.currentTimeMillis(), "yyyy-MM-dd HH:mm"
            ),
            transactionNumber = transactionNumber.orEmpty(),
            closed = isOrderClosed.orFalse(),
        )
        isPaymentDone.value = true
        cardTypeState.value = "pay_success"
        printReceipt(orderDetail?.id.orEmpty())
    }

    /**
     * Clears the temporary charge amount and the discount rate, removes the discount from the
     * calculation cache, and emits an empty refreshSignal from a coroutine.
     */
    fun resetOrderDiscount() {
        additionalChargeAmount.value = 0L
        discountRate = 0.0
        buildCheckoutRequest().setDiscount(null)
        viewModelScope.launch { refreshSignal.emit("") }
    }

    /**
     * Formats remainingAmount as currency text with fixed decimals into amountInput, which
     * addSplitPayment parses for the next entry.
     */
    fun recalculateAmounts() {
        amountInput.value = PriceFormatter.toCurrency(remainingAmount.value, fixed = true)
    }

    fun resetServiceDiscount() {
        setOrderDiscountEnabled(false)
        amountSyncState.value = 0L
    }

    /**
     * Builds the request body for a pre-checkout, or with isInnerCheckoutData the inner data of a
     * split-bill payment. A cost or the service fee carries a tax snapshot only when the order
     * isn't fee v2 and its calculation method is taxable. The fare sends changeAmount as
     * pay_total_fee, splitPaidAmount as submit_amount and amountSyncState negated as
     * additional_charge.
     */
    fun buildCheckoutData(isInnerCheckoutData: Boolean = false): MutableMap<String, Any> {
        val payment = orderDetail.getPayment()
        val serviceFee = payment?.unpaid_service_fee

        // Dishes are taken from splitDishes itself, copied and merged by DishListHelper, without
        // the special-discount filtering that getSplitDishes applies.
        val baseData = mutableMapOf<String, Any>(
            "additional_charges_list" to additionalCharges.map {
                AdditionalChargeModel(amount = it.amount, name = it.name)
            },
            "additional_costs_list" to additionalCosts.map {

                val costTaxInfo = it.tax
                val costCalMethod = it.calMethod
                val costTaxSnapshot = if (!isFeeV2 && costCalMethod?.is_taxable.orFalse()) {
                    TaxParamsModel(
                        amount = costTaxInfo?.amount ?: 0L,
                        name = costTaxInfo?.name.orEmpty(),
                        taxRate = costTaxInfo?.rate.orEmpty(),
                    )
                } else {
                    null
                }

                AdditionalCostsListModel(
                    name = it.name,
                    amount = it.amount,
                    tax = costTaxSnapshot
                )
            },
            "dishes_item_list" to DishListHelper.mergeDishes(DishListHelper.copyDishes(splitDishes)).map { dish ->
                DishesItemListModel(
                    sub_order_id = dish.sub_order_id,
                    id = dish.id,
                    quantity = dish.quantity,
                    special_discount = dish.special_discount
                )
            },
            "fare" to FareModel(
                pay_total_fee = changeAmount.value,
                submit_amount = splitPaidAmount.value,
                additional_charge = -amountSyncState.value,
                package_fee = getUnpaidPackageFee()
            ),
            "order_id" to (orderDetail?.id ?: ""),
            "platform" to "app",
            "shop_id" to (getCurrentUser()?.shopId ?: ""),
            "service_fee" to AdditionalCostsListModel(
                amount = serviceFee?.amount ?: 0L,
                tax = if (!isFeeV2 && serviceFee?.cal_method?.is_taxable.orFalse()) {
                    TaxParamsModel(
                        amount = serviceFee?.tax?.amount ?: 0L,
                        name = serviceFee?.tax?.name ?: "",
                        taxRate = serviceFee?.tax?.rate ?: ""
                    )
                } else {
                    null
                }
            )
        )

        // Inner data adds the bill id under both keys, marks this as the last checkout and sends
        // the first split entry's amount as pay_total. It needs at least one split entry, since
        // first() throws on an empty list.
        if (isInnerCheckoutData) {
            val amount = splitPaymentStates.first().value.amount
            baseData["checkout_bill_id"] = checkoutBillId
            baseData["split_checkout_bill_id"] = checkoutBillId
            baseData["is_last_checkout"] = true
            baseData["pay_total"] = amount ?: 0L
            baseData["package_fee"] = getUnpaidPackageFee()
        }
        return baseData
    }

    /**
     * Replaces the dishes being paid and resets every amount derived from them. The discount is
     * computed from the incoming list first; split entries, order discount and service discount
     * are then cleared. With no discount every stored dish ends with a null special_discount, so
     * hasSpecialDiscount is false and getSplitDishes returns all of them. updatePayable and
     * updateCountdown then refresh the amounts from the new dishes.
     */
    fun updateSplitDishes(dishList: List<CheckoutSplitDishesModel>) {
        discountState.value = DishListHelper.calculateDiscount(dishList, isSalePriceInclusiveTax)
        clearSplitPayments()
        resetOrderDiscount()
        resetServiceDiscount()
        splitDishes.clear()

        if (discountState.value <= 0L) {
            // Without a discount the dishes are copied and their special discounts dropped
            splitDishes.addAll(DishListHelper.copyDishes(dishList))
            splitDishes.forEach { it.special_discount = null }
        } else {
            splitDishes.addAll(dishList)
        }

        updatePayable()
        updateCountdown()
    }

    /**
     * Loads the order and stores its fee version, unpaid total, and discount and tax-inclusive
     * flags. An order that isn't UNPAID goes to reloadData, which marks a PAID order as paid and
     * any other as an error. reloadData reloads only UNPAID orders, so the two never call each
     * other in a loop. An unpaid order resets every split, discount and cost from the loaded data,
     * and a failed request changes nothing.
     */
    suspend fun getOrderDetail(orderId: String) {
        orderRepository.getOrderDetail(
            orderId,
            getCurrentUser()?.shopId.orEmpty()
        ).onSuccess {
            isFeeV2 = it.isFeeV2()
            orderDetail = it
            amountState.value = it.fare?.unpaid_total ?: 0L
            val payment = it.getPayment()
            isDiscounted = payment?.unpaid_dishes_taxes?.firstOrNull()?.is_discounted.orFalse()
            isSalePriceInclusiveTax = it.fare?.is_sale_price_inclusive_tax.orFalse()
            if (orderDetail?.status != "UNPAID") {
                reloadData()
            } else {
                val payment = it.payment?.getPaymentInfo()
                payableAmount.value = payment?.payable_amount ?: 0L
                discountState.value = 0L
                changeAmount.value = 0L
                resetOrderDiscount()
                clearSplitPayments()
                resetServiceDiscount()
                tableNumber.value = it.table?.table_num.orEmpty()
                additionalCosts.clear()
                additionalCosts.addAll(OrderSplitMapper.toAdditionalCosts(it))
                splitDishes.clear()
                splitDishes.addAll(OrderSplitMapper.toSplitDishes(it))
                currentSplitPayment = null
                // Taken before updatePayable so the cache gets it; while isDiscounted2 is already
                // set, getUnpaidPackageFee returns cachedFee, so it stays as it was.
                cachedFee = getUnpaidPackageFee()
                // updatePayable needs the new dishes and costs, and updateCountdown needs the
                // amountState it sets. checkPayingStatus runs last, since it may resume a terminal
                // sale.
                updatePayable()
                updateCountdown()
                recalculateAmounts()
                checkPayingStatus()
            }
        }
    }

    fun setOrderDiscountEnabled(enabled: Boolean) {
        isOrderDiscount.value = enabled

    }

    fun setCurrentUser(user: User?) {
        currentUserState.value = user
    }

    // 渠道和方式都为空时不查找
    fun findPayChannel(channel: String?, method_enum: String?): PhonePayChannelListModel? {
        if (channel.isNullOrBlank() && method_enum.isNullOrBlank()) return null
        // Both fields must be equal, null included: channel cash with a null method matches only a
        // channel whose method_enum is null.
        return payChannelList.find { model ->
            model.paymentChannel == channel && model.method_enum == method_enum
        }
    }

    // ==================== Ady (PAX ECR) ====================

    fun startAdyPaxSiPay(activity: Activity) {
        // Starts a PAX SI sale. It requests a pre-checkout, reads the terminal config, connects
        // and runs a parameter query that must succeed. It then builds the sale model from the
        // pre-checkout and the first split entry. The order is locked before the sale is sent;
        // when the lock reports false, pay_fail and a lock error are shown.
        viewModelScope.launch {
            loadingMessage.value = StringUtils.getString(R.string.ghl_pay_awaiting_payment)

            val preCheckoutResult = preCheckoutRequest()
            if (preCheckoutResult.isFailure) {
                loadingMessage.value = ""
                return@launch
            }
            val preCheckoutModel = preCheckoutResult.getOrNull()
            preCheckout = preCheckoutModel

            val amount = preCheckout?.amount ?: 0L
            val terminalConfig = shopRepository.getPaymentTerminalConfig(getCurrentUser()?.shopId ?: "")
            if (terminalConfig == null) {
                ToastUtils.showShort(R.string.payment_terminal_not_config)
                return@launch
            }
            // The terminal must be connected before the parameter query; the serial number that
            // query returns goes into the sale model.
            paxSiRepository.connect(terminalConfig.ip, terminalConfig.port, Utils.getApp())
            val tpeParamsResult = paxSiRepository.queryTpeParams()
            if (tpeParamsResult.isFailure) {
                loadingMessage.value = ""
                payErrorMessage.value = StringUtils.getString(R.string.pax_device_abnormal_tips)
                return@launch
            }
            val tpeParams = tpeParamsResult.getOrThrow()
            loadingMessage.value = ""
            // 进入 PAX ECR 支付流程
            payingState.value = true

            // Keeps only the digits of the record id. An id with no digits yields an empty string,
            // and the current time is used only when the id itself is null.
            val recordId = preCheckoutModel?.preCheckoutRecordId?.filter { it -> it.isDigit() }
                ?: "${System.currentTimeMillis()}"
            paxEcrPaying = PaxEcrPayingModel(
                orderId = orderDetail?.id ?: "",
                preCheckoutRecordId = preCheckoutModel?.preCheckoutRecordId ?: "",
                checkoutRecordId = recordId,
                payTimestamp = DateUtils.currentPayTimestamp(),
                amount = amount,
                deviceSn = tpeParams.deviceSerialNumber,
                deviceName = terminalConfig.name,
                ip = terminalConfig.ip,
                port = terminalConfig.port,
                enum = paymentInfoList.first().value.enum,
                method_enum = paymentInfoList.first().value.method_enum
            )
            val isCorrectLock = lockOrderBeforeStartPay(paxEcrPaying)

            if (isCorrectLock)
                startAdyPaxSiPayForPaxEcrPayingModel(paxEcrPaying.checkoutRecordId)
            else {
                payResultText.value = "pay_fail"
                handlePayErrorWithDefaults(CommonApiException(StringUtils.getString(R.string.ecr_failed_lock_order)))
            }
        }
    }

    /**
     * Sends the stored paxEcrPaying to the PAX SI terminal and asks for the transaction details.
     * Success builds the payment tips and reports them with preOfflineCheckout. A failing first
     * attempt is resent once after 1 second with isRetry, and a failing retried attempt goes to
     * reportErrorAsync. A first attempt whose send ends with a cancel code unlocks the order and
     * shows the error instead.
     */
    fun startAdyPaxSiPayForPaxEcrPayingModel(
        checkoutRecordId: String,
        isRetry: Boolean = false,
        isFinalRetry: Boolean = false,
    ) {
        viewModelScope.launch {
            // 设置当前的支付状态为 card
            payResultText.value = "card"
            if (isRetry) {
                paxEcrPaying.isRetryPay = true
                retryPayState.value = true
            } else {
                paxEcrPaying.isRetryPay = false
            }

            // 发送交易指令
            val sendResult = paxSiRepository.sendTransaction(paxEcrPaying)
            if (sendResult.isSuccess) {
                // 发送查询交易信息指令
                val detailsResult = paxSiRepository.queryTransDetails(sendResult.getOrNull().orEmpty())
                // 查询交易信息返回成功
                if (detailsResult.isSuccess) {
                    // transTime holds year, month, day, hour, minute and second. They are padded
                    // into a yyyyMMddHHmmss string, four digits and then five pairs, and parsed to
                    // millis for transactionTime.
                    val result = detailsResult.getOrThrow()
                    // 把年月日时分秒拼成交易时间
                    val orderTimeStamp = DateUtils.parseToMillis(
                        String.format(
                            "%04d%02d%02d%02d%02d%02d",
                            result.transTime[0], result.transTime[1], result.transTime[2],
                            result.transTime[3], result.transTime[4], result.transTime[5]
                        ),
                        "yyyyMMddHHmmss"
                    )
                    val successTips = PaymentSuccessDialogTipsModel(
                        result.amount,
                        PayChannelFormatter.formatPayChannel("ady", "ady", "Card"),
                        result.brand.brandName,
                        "",
                        DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"),
                        result.transTpeId,
                        false,
                        result.cardNumber,
                        result.issuerAuthNum,
                        checkoutRecordId,
                        paxEcrPaying.deviceSn,
                        paxEcrPaying.deviceName,
                        result.transTpeId,
                        result.rrn,
                        paymentForm = "Card",
                        payTimestamp = DateUtils.currentPayTimestamp(),
                        cardNumber = result.cardNumber,
                        cardHolderName = "",
                        applicationId = "",
                        applicationLabel = "",
                        transactionTime = orderTimeStamp,
                        terminalID = result.transPosId,
                        operationType = "sale",
                        paxEcrPayingModel = paxEcrPaying.copy(),
                    )
                    paymentSuccessTips = successTips
                    loadingMessage.value = ""
                    retryPayState.value = false
                    // The sale is settled with the tips stored just above.
                    preOfflineCheckout(paymentSuccessTips!!)
                } else {
                    val e = detailsResult.exceptionOrNull()!!
                    loadingMessage.value = ""
                    retryPayState.value = false
                    // When the details query fails, a retried attempt reports with isPaxRetry
                    // true, even when isFinalRetry is set.
                    if (paxEcrPaying.isRetryPay) {
                        reportErrorAsync(checkoutRecordId, e, true, false)
                    } else {
                        loadingMessage.value = StringUtils.getString(R.string.ecr_retrying)
                        delay(1000)
                        loadingMessage.value = ""
                        startAdyPaxSiPayForPaxEcrPayingModel(checkoutRecordId, true)
                    }
                }
            } else {
                val e = sendResult.exceptionOrNull()!!
                loadingMessage.value = ""
                retryPayState.value = false
                when {
                    // The third argument is true unless isFinalRetry was passed. The automatic
                    // retry never passes it.
                    paxEcrPaying.isRetryPay -> reportErrorAsync(checkoutRecordId, e, isRetry && !isFinalRetry, false)
                    // Only a first attempt gets here. An AdyPaxResponseException with a code in
                    // paxCancelCodes unlocks the order, and both unlock outcomes show the same
                    // error.
                    e is AdyPaxException && isPaxCancelException(e) ->
                        orderCheckoutUnLock(
                            { handlePayErrorWithDefaults(e) },
                            { handlePayErrorWithDefaults(e) }
                        )
                    else -> {
                        loadingMessage.value = StringUtils.getString(R.string.ecr_retrying)
                        delay(1000)
                        loadingMessage.value = ""
                        startAdyPaxSiPayForPaxEcrPayingModel(checkoutRecordId, true)
                    }
                }
            }
        }
    }

    // GHL 电子钱包支付：获取预结账信息后打开相机扫码
    fun startGhlEWalletPay(activity: Activity) {
        // Gets a pre-checkout, switches payResultText to scan_code and opens the camera. activity
        // must be a CheckoutActivity, or the cast throws; a failed pre-checkout has already been
        // shown by preCheckoutRequest.
        viewModelScope.launch {
            val result = preCheckoutRequest()
            if (result.isSuccess) {
                val preCheckout = result.getOrThrow()
                payResultText.value = "scan_code"
                this@CheckoutViewModel.preCheckout = preCheckout
                (activity as CheckoutActivity).startCamera()
            }
        }
    }

    /**
     * Pays through the backend with an account number. Without isPAX, the first device in the
     * shop's device list for this type and method is used. With isPAX, the shop's terminal config
     * must be of this platform and method, and its ip is used.
     */
    fun startOfflineWanPay(type: String, method: String?, isPAX: Boolean = false) {
        viewModelScope.launch {
            preCheckoutRequest()
                .onSuccess { preCheckout ->
                    this@CheckoutViewModel.preCheckout = preCheckout
                    if (!isPAX) {
                        // A missing user or shop id is sent as an empty string. first() throws
                        // NoSuchElementException if the device list is empty; otherwise the first
                        // device's id becomes the account number.
                        checkoutRepository.getPayDeviceList(getCurrentUser()?.shopId.orEmpty(), type, method.orEmpty())
                            .onSuccess { payList ->
                                offlinePay(payList.first().device_id)
                            }
                    } else {
                        val config = shopRepository.getPaymentTerminalConfig(getCurrentUser()?.shopId.orEmpty())
                        // A null method accepts any terminal method; otherwise the terminal's
                        // method must equal it. On a match, the terminal's ip is passed as the account
                        // number.
                        if (config != null && config.platform == type && (method == null || config.method == method)) {
                            offlinePay(config.ip)
                        } else {
                            ToastUtils.showShort(R.string.pax_device_abnormal_tips)
                        }
                    }
                }
                .onFailure {
                    handlePayError(it)
                }
        }
    }

    // 将当前结账状态写入 cacheStore 并返回
    fun buildCheckoutRequest(): CheckoutCache {
        with(cacheStore) {
            // Every call pushes all fields again, so the cache holds the state as of this call;
            // orderDetail must be loaded, since !! throws on null. Dishes go in through
            // getSplitDishes, filtered when any has a special discount.
            setOrderDetail(orderDetail!!)
            setSplitDishes(getSplitDishes())
            setDiscounted2(isDiscounted2)
            setDiscounted(isDiscounted)
            setDiscountRate(discountRate)
            setAdditionalCosts(additionalCosts)
            setUnpaidPackageFee(unpaidPackageFee = getUnpaidPackageFee())
            setTimeoutValue(getTimeoutValue())
        }
        return cacheStore
    }

    /**
     * Pays through the configured terminal without requesting a pre-checkout here, so offlinePay
     * uses the preCheckout stored by an earlier flow. The config must exist and match the
     * platform, and the method as well when one is given; its ip becomes the account number.
     */
    fun startOfflineWanPayV2(type: String, method: String?) {
        viewModelScope.launch {
            val config = shopRepository.getPaymentTerminalConfig(getCurrentUser()?.shopId.orEmpty())
            if (config == null || config.platform != type || (method != null && config.method != method)) {
                ToastUtils.showShort(R.string.pax_device_abnormal_tips)
                return@launch
            }
            offlinePay(config.ip)
        }
    }

    /**
     * Starts a PAX Store sale. It requests a pre-checkout, reads the terminal config, initialises
     * the terminal and builds a sale model from the pre-checkout and the first split entry, then
     * locks the order before sending. A failed init clears the loading text and shows the device
     * error, reconnecting first when its message contains CONNECT ERROR.
     */
    fun startPaxStorePay(activity: Activity) {
        viewModelScope.launch {

            loadingMessage.value = StringUtils.getString(R.string.ghl_pay_awaiting_payment)

            preCheckoutRequest().onSuccess { preCheckoutModel ->
                preCheckout = preCheckoutModel
                val amountCents: Long = preCheckout?.amount ?: 0L

                val shop = getCurrentUser()?.shopId
                val terminal = shopRepository.getPaymentTerminalConfig(shop ?: "")
                if (terminal == null) {
                    ToastUtils.showShort(R.string.payment_terminal_not_config)
                    // onSuccess is inline, so this returns from the whole coroutine; the
                    // awaiting-payment text stays set.
                    return@launch
                }
                paxStoreTerminal.setAddress(terminal.ip, terminal.port)

                paxStoreTerminal.init(activity).onSuccess { deviceInfo ->
                    loadingMessage.value = ""
                    isPaxReady.value = true

                    // Digits of the pre-checkout record id, or the current time when there is none
                    val recordId: String = preCheckoutModel?.preCheckoutRecordId?.filter { it.isDigit() }
                        ?: System.currentTimeMillis().toString()

                    val paxEcrPayingModel = PaxEcrPayingModel(
                        amount = amountCents,
                        preCheckoutRecordId = preCheckoutModel?.preCheckoutRecordId ?: "",
                        orderId = orderDetail?.id ?: "",
                        currency = PriceFormatter.currency(),
                        deviceSn = deviceInfo.sn,
                        deviceName = terminal.name,
                        ip = terminal.ip,
                        port = terminal.port,
                        checkoutRecordId = recordId,
                        payment = splitPaymentStates.first().value.enum,
                        paymentMethod = splitPaymentStates.first().value.method_enum,
                    )
                    paxEcrPaying = paxEcrPayingModel

                    val lockOrderResult = lockOrderBeforeStartPay(paxEcrPaying)

                    if (lockOrderResult) {
                        startPaxStorePayForPaxEcrPayingModel(paxEcrPaying.checkoutRecordId)
                    } else {
                        payResultText.value = "pay_fail"
                        handlePayError(
                            CommonApiException(StringUtils.getString(R.string.ecr_failed_lock_order))
                        )
                    }
                }.onFailure { error ->
                    loadingMessage.value = ""
                    // The init failure is expected to be a PaxException; any other type makes this
                    // cast throw.
                    val msg = (error as PaxException).msg
                    if (msg != null && msg.contains("CONNECT ERROR")) {
                        paxStoreTerminal.reconnect(activity)
                    }
                    terminalErrorMessage.value = StringUtils.getString(R.string.pax_device_abnormal_tips)
                }
            }.onFailure {
                loadingMessage.value = ""
            }
        }

    }

    /**
     * Sends one sale to the terminal for the current paxEcrPaying; isRetry marks a retry of an
     * earlier attempt.
     */
    fun startPaxStorePayForPaxEcrPayingModel(
        checkoutRecordId: String,
        isRetry: Boolean = false,
        isFinalRetry: Boolean = false,
    ) {
        viewModelScope.launch {

            payResultText.value = "card"
            // retryPayState is cleared on both the success and failure paths, so the retry
            // indicator never outlives an attempt.
            if (isRetry) {
                paxEcrPaying.isRetryPay = true
                retryPayState.value = true
            } else {
                paxEcrPaying.isRetryPay = false
            }

            paxStoreTerminal.sale("01", paxEcrPaying).onSuccess { result ->

                if (result.responseCode == "000002") {

                    // This response code is shown as a notice with the requested amount, and
                    // nothing is reported to the backend. hasSplitBill holds checkPayingStatus off
                    // until a dialog button is pressed.
                    payResultText.value = "pay_fail"
                    errorMessage.value = StringUtils.getString(
                        R.string.ecr_partially_approved2,
                        PriceFormatter.formatCents(result.requestTransactionAmount),
                    )

                    hasSplitBill = true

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
                    // Amount and tip come from the terminal's response, and transactionTime parses
                    // its yyyyMMddHHmmss text. A copy of paxEcrPaying is kept, so later changes to
                    // the shared model, such as isRetryPay, don't reach the tips.
                    paymentSuccessTips = PaymentSuccessDialogTipsModel(
                        amount = result.requestTransactionAmount,
                        payChannel = PayChannelFormatter.formatPayChannel("pax_store", "pax_store", "Card"),
                        externalPayChannel = result.cardType,
                        paySubChannel = "",
                        payTime = DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"),
                        transactionNumber = result.globalUid,
                        closed = false,
                        cardNo = result.cardNo,
                        authCode = result.authCode,
                        checkoutRecordId = checkoutRecordId,
                        deviceId = paxEcrPaying.deviceSn,
                        deviceName = paxEcrPaying.deviceName,
                        externalPaymentId = result.globalUid,
                        externalPaymentId2 = result.hostReferenceNumber,
                        paymentForm = "Card",
                        currency = PriceFormatter.currency(),
                        cardNumber = result.cardNo,
                        cardHolderName = "",
                        edcType = result.edcType,
                        entryMethod = result.entryMethod,
                        transactionTime = DateUtils.toMillis(result.transactionTime, "yyyyMMddHHmmss"),
                        terminalID = result.terminalID,
                        tipText = result.requestTipAmount.toString(),
                        tipAmount = result.requestTipAmount,
                        operationType = "sale",
                        paxEcrPayingModel = paxEcrPaying.copy()
                    )
                    loadingMessage.value = ""
                    retryPayState.value = false

                    // Assigned just above, so it is non-null here.
                    // The sale is reported to the backend, which settles the order and ends its lock.
                    preOfflineCheckout(paymentSuccessTips!!)
                }

            }.onFailure { error ->
                loadingMessage.value = ""
                retryPayState.value = false
                // isRetryPay is set at the start of every attempt, so only a retried attempt's
                // failure takes this path; its third argument is true only for a retry that is not
                // the final one.
                if (paxEcrPaying.isRetryPay) {
                    reportErrorAsync(checkoutRecordId, error, isRetry && !isFinalRetry, true)
                } else if (error !is PaxTimeOutException) {
                    // A first attempt that fails with anything but a timeout shows the PAX error
                    // dialog, and both of its buttons go to handlePayError.
                    showPaxPayErrorDialog(
                        { handlePayError(error) },
                        { handlePayError(error) },
                    )
                } else {
                    // A timed-out transaction is retried once after a short pause
                    loadingMessage.value = StringUtils.getString(R.string.ecr_retrying)
                    delay(1000L)
                    loadingMessage.value = ""
                    // A timed-out sale is retried only once: the retry passes isRetry = true,
                    // which sets isRetryPay, so a second failure goes to handlePaxPayFailure
                    // instead of looping back here.
                    startPaxStorePayForPaxEcrPayingModel(checkoutRecordId, true)
                }
            }
        }
    }

    // 刷卡
    fun startStripeConnectPay(activity: Activity) {
        // Stripe Terminal must be initialised, Bluetooth and location must be on, the location and
        // Terminal permissions must be granted, and a reader must be connected. Otherwise only the
        // terminal error text is set. After a successful pre-checkout, the connection token and
        // the pre-checkout amount go to handleStripeToken.
        val payHelperManager = PayHelperManager()
        if (StripeTerminalManager.isInitialized()
            && payHelperManager.isBluetoothEnabled() && payHelperManager.hasLocationPermission()
            && payHelperManager.isLocationEnabled()
            && StripeTerminalManager.checkPermissions(activity) && StripeTerminalManager.isReaderConnected()
        ) {
            viewModelScope.launch {
                preCheckoutRequest()
                    .onSuccess { preCheckoutModel ->
                        setPreCheckout(preCheckoutModel)
                        val stripeToken = StripeTerminalManager.getConnectionToken()
                        val amount = getPreCheckout()?.amount ?: 0L
                        handleStripeToken(stripeToken, amount)
                    }
                    .onFailure { e ->
                        handlePayErrorWithDefaults(e)
                    }
            }
        } else {
            terminalErrorMessage.value =
                StringUtils.getString(R.string.kiosk_payment_terminal_error_tips)
        }
    }

    /**
     * Returns successTipsState, which buildCheckoutRequest passes to the cache as its timeout
     * value.
     */
    fun getTimeoutValue(): Long {
        return successTipsState.value
    }

    /**
     * Collects the card payment on the Stripe reader. A destination-type token passes its account
     * id as both payment type and connected account, plus an application fee computed from its fee
     * info and the amount; other tokens pass nulls. Shop, payment id, user and nickname go along
     * as metadata. A collected payment is polled through onStripePaySuccess, and any failure
     * returns to select_pay_type.
     */
    private fun handleStripeToken(stripeConnectionTokenModel: StripeConnectionTokenModel?, amount: Long) {
        cardTypeState.value = "card"

        val shopId = getCurrentUser()?.shopId ?: ""
        val payId = preCheckout?.preCheckoutRecordId ?: ""
        val userId = getCurrentUser()?.userId ?: ""
        val nickname = getCurrentUser()?.nickname ?: ""

        var paymentType: String? = null
        var connectedAccountId: String? = null
        var applicationFeeAmount: Long? = null

        if (stripeConnectionTokenModel?.payment_type == "destination") {
            paymentType = stripeConnectionTokenModel.account_id ?: ""
            connectedAccountId = stripeConnectionTokenModel.account_id ?: ""
            applicationFeeAmount = StripeTerminalManager.calculateApplicationFee(
                stripeConnectionTokenModel.application_fee_info,
                amount
            )
        }

        StripeTerminalManager.collectPayment(amount,
            CurrencyConfig.getCurrency(),
            paymentType,
            connectedAccountId,
            applicationFeeAmount,
            mapOf(
                "shop_id" to shopId,
                "payment_id" to payId,
                "user_id" to userId,
                "nickname" to nickname
            ),
            { paymentIntentId -> onStripePaySuccess(paymentIntentId) }
        ) { exception ->
            if (exception is TerminalException) {
                if (exception.errorCode ==
                    TerminalErrorCode.DECLINED_BY_STRIPE_API &&
                    exception.errorMessage.contains("Amount must be at least")
                    ) {
                    getPayResultText().value = "select_pay_type"
                    try {
                        // The minimum is the text after "least " in the decline message, so
                        // "Amount must be at least X" gives X for the tip; if that step throws,
                        // the raw message is shown.
                        val parts = exception.errorMessage.split("least ")
                        getPayErrorMessage().value =
                            StringUtils.getString(R.string.kiosk_stripe_min_amount_limit_tips, parts[1])
                    }catch (e:Exception){
                        e.printStackTrace()
                        getPayErrorMessage().value = exception.errorMessage
                    }

                    return@collectPayment
                }
            }

            getPayResultText().value = "select_pay_type"
        }
    }
    fun getCurrentUser() = currentUserState.value

    fun getSplitDishes(): List<CheckoutSplitDishesModel> {
        // With any special discount present, the cache gets only the result of
        // DishListHelper.filterDiscountDishes; otherwise it gets the stored list itself.
        return if (hasSpecialDiscount()) {
            DishListHelper.filterDiscountDishes(splitDishes)
        } else {
            splitDishes
        }
    }

    /**
     * Each return to the foreground clears isPayBusy.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        isPayBusy.value = false
    }

    /**
     * Reports a scanned reference to the backend with the pre-checkout amount and record id and
     * the channel of the last split entry. Success shows the result check for 1 second and then
     * pay_success, so the printed receipt is the checkout one. A failure sets pay_fail and goes to
     * handlePayError.
     */
    fun ghlWanPayCheckout(referenceId: String) {
        viewModelScope.launch {
            getPayResultText().value = "card"
            getPayingState().value = true
            val ghlWanPayChannel = findPayChannel(
                getPaymentInfoList().last().value.enum,
                getPaymentInfoList().last().value.method_enum
            )

            getCheckoutRepository()
                .offlinePayCheckout(
                    accountNo = referenceId,
                    currency = CurrencyConfig.getCurrency(),
                    amount = getPreCheckout()?.amount ?: 0L,
                    paymentId = getPreCheckout()?.preCheckoutRecordId ?: "",
                    paymentChannel = ghlWanPayChannel?.enum ?: "",
                    paymentMethod = ghlWanPayChannel?.method_enum ?: "",
                    shopId = getCurrentUser()?.shopId ?: "",
                )
                .onSuccess {
                    getPayResultText().value = "check_pay_result_loading"
                    delay(1000)
                    getPayResultText().value = "pay_success"
                    printReceipt(getOrderDetail()?.id ?: "")
                }
                .onFailure {
                    getPayResultText().value = "pay_fail"
                    handlePayErrorWithDefaults(it)
                }
        }
    }

    /**
     * Split-bill variant: it pays the last split entry's amount under the bill id and sends
     * buildCheckoutData(true) as inner data, which needs at least one split entry. A failure is
     * also reported to ApiErrorLogger with the order, bill, amount, channel and current trace id.
     */
    fun ghlWanPayCheckoutV2(referenceId: String) {
        viewModelScope.launch {
            getPayResultText().value = "card"
            getPayingState().value = true
            val ghlWanPayChannel = findPayChannel(
                getPaymentInfoList().last().value.enum,
                getPaymentInfoList().last().value.method_enum
            )
            val syncAmount = getPaymentInfoList().last().value.amount

            getCheckoutRepository()
                .offlinePayCheckout(
                    accountNo = referenceId,
                    currency = CurrencyConfig.getCurrency(),
                    amount = syncAmount ?: 0L,
                    paymentId = getBillId(),
                    paymentChannel = ghlWanPayChannel?.enum ?: "",
                    paymentMethod = ghlWanPayChannel?.method_enum ?: "",
                    innerCheckoutData = buildCheckoutData(true),
                    shopId = getCurrentUser()?.shopId ?: "",
                )
                .onSuccess {
                    getPayResultText().value = "check_pay_result_loading"
                    delay(1000)
                    getPayResultText().value = "pay_success"
                    printReceipt(getOrderDetail()?.id ?: "")
                }
                .onFailure {
                    getPayResultText().value = "pay_fail"
                    handlePayErrorWithDefaults(it)

                    // 上报 ApiErrorLogger 错误日志
                    ApiErrorLogger.report(
                        "Exception",
                        params = mapOf(
                            "msg" to "ghlWanPayCheckoutV2",
                            "phase" to "false",
                            "orderId" to (getOrderDetail()?.id ?: ""),
                            "billId" to getBillId(),
                            "amount" to syncAmount,
                            "paymentChannel" to (ghlWanPayChannel?.enum ?: ""),
                            "paymentMethod" to (ghlWanPayChannel?.method_enum ?: ""),
                            "xid" to TraceContext.currentXid()
                        ),
                        upload = true
                    )

                }
        }
    }

    /**
     * Writes out pending logs and marks the secondary load state as failed; both pollers call it
     * when no paid result came.
     */
    private suspend fun handleCheckoutFail() {
        Logger.flush()
        loadState2.value = LoadState.Error
    }

    /**
     * Runs after the order load: with no order, the screen shows an error and a toast, and the
     * activity closes.
     */
    private fun handleOrderLoaded(activity: Activity) {
        if (orderDetail != null) {
            loadState.value = LoadState.Completed
        } else {
            loadState.value = LoadState.Error
            ToastUtils.showShort(R.string.common_fail)
            activity.finish()
        }
    }

    /**
     * Resumes an in-progress terminal payment, but only when there is no split bill and
     * unlockFailCount is below 3.
     */
    fun CheckoutViewModel.checkPayingStatus() {
        if (hasSplitBill) return
        if (unlockFailCount >= 3) return
        // A paying order restores the sale model saved on the order into paxEcrPaying and resumes
        // it on the configured terminal. runBlocking holds the calling thread until the config is
        // read, and with no config nothing is resumed.
        if (orderDetail.isPayingOrder()) {
            orderDetail?.getPayingInfoModel()?.let {
                paxEcrPaying = it
                val paymentConfig = runBlocking {
                    loadPaymentTerminalConfig()
                }
                paymentConfig?.let { config ->
                    errorMessage.value = StringUtils.getString(R.string.common_loading)
                    viewModelScope.launch {
                        startTerminalFlow(config)
                    }
                }
            }
        } else {
            // An order that isn't paying but still has paying info goes through
            // refreshCheckoutState.
            if ((orderDetail?.payingInfo?.isNotEmpty()).orFalse()) {
                refreshCheckoutState()
            }
        }
    }

    /**
     * Shows a payment error: it clears the dish names, undoes the last split addition and clears
     * the loading text, then picks payErrorMessage by exception type. Branches are tried top to
     * bottom, so the specific PAX cases are checked before PaxException and AdyPaxException. In
     * the last branch customError wins, then a CommonApiException's non-blank msg, then the
     * generic text.
     */
    fun handlePayError(error: Throwable, customError: String? = null) {
        errorDishNames.clear()
        resetSplitPayments()
        errorMessage.value = ""
        when (error) {
            is CheckoutSplitResponseDishesErrorException -> {
                error.errorDishesItems?.let { items ->
                    errorDishNames.addAll(items.map { it.spu_name })
                }
                payErrorMessage.value = StringUtils.getString(R.string.checkout_dishes_paid)
            }
            is OrderStatusAbnormalException -> {
                payErrorMessage.value = StringUtils.getString(R.string.checkout_order_paid)
            }
            is NotSupportPaymentMethodException -> {
                payErrorMessage.value = StringUtils.getString(R.string.ghl_pay_currency_not_supported_tips)
            }
            is PaymentFailedException -> {
                // Use backend reason if available, otherwise fallback to default message
                payErrorMessage.value = error.reason
                    ?: StringUtils.getString(R.string.ghl_pay_payment_failed)
            }
            is FeeDifferenceException -> {
                // This branch shows the backend amount in feeAmountText and leaves payErrorMessage
                // unchanged.
                feeAmountText.value = PriceFormatter.format(error.backendReceiveAmount)
            }

            is PaxInsufficientFundUserDeclineException -> {
                payErrorMessage.value = StringUtils.getString(R.string.pax_insufficient_funds)
            }

            is PaxAbortedException -> {
                payErrorMessage.value = StringUtils.getString(R.string.pax_pay_terminated)
            }

            is PaxAuthorizationException -> {
                payErrorMessage.value = StringUtils.getString(R.string.pax_authorization_failed)
            }
            is PaxException -> {
                payErrorMessage.value = error.msg ?: error.message ?: "Unknown error"
            }
            is AdyPaxException -> {
                payErrorMessage.value = error.msg ?: error.message ?: "Unknown error"
            }
            else -> {
                payErrorMessage.value = customError
                    ?: if (error is CommonApiException && !error.msg.isNullOrBlank()) {
                        error.msg!!
                    } else {
                        StringUtils.getString(R.string.ghl_pay_payment_failed)
                    }
            }
        }
    }

    /**
     * Hands the failure to HandleRetryPayErrorJob in a coroutine, passing isPaxRetry and isConfirm
     * through unchanged.
     */
    fun reportErrorAsync(checkoutRecordId: String?, e: Throwable?, isPaxRetry: Boolean, isConfirm: Boolean) {
        viewModelScope.launch {
            handleRetryPayError(e, isPaxRetry, isConfirm, checkoutRecordId)
        }
    }

    fun reloadData() {
        viewModelScope.launch {
            reloadDataInBackground()
        }
    }

    fun hasSpecialDiscount(): Boolean = splitDishes.any { it.special_discount != null }

    // Returns cachedFee when isDiscounted2 is set, otherwise the order's unpaid package fee.
    fun getUnpaidPackageFee(): Long = if (isDiscounted2) {
         cachedFee
    } else {
        orderDetail.getPayment()?.unpaid_package_fee ?: 0L
    }

    /**
     * Loads everything the screen needs: it stores the bill id, marks Loading, reads the user,
     * connects the universal receipt printers and applies the cached module settings. Without a
     * user it goes straight to handleOrderLoaded. Otherwise the payment settings and the order
     * load in parallel, and both are awaited before handleOrderLoaded checks for an order.
     */
    fun initData(activity: Activity, orderId: String, billId: String) {
        viewModelScope.launch {
            checkoutBillId = billId
            loadState.value = LoadState.Loading
            val user: User? = userRepository.getUserInfo()?.user
            setCurrentUser(user)
            PrinterConnector.connect(printerRepository.getUniversalReceiptPrinters("")) { }
            val moduleSetting =
                shopRepository.getShopModuleSettingCache()
            if (moduleSetting != null) {
                // The printing flag is true only when the feature setting's printer is true; a
                // null printer value gives false.
                isCashPayEnabled = moduleSetting.shift_feature_status == "activated"
                isPrinting.value = moduleSetting
                    .feature_setting?.printer == true
            }
            val currentUser = getCurrentUser()
            if (currentUser == null) {
                handleOrderLoaded(activity)
                return@launch
            }
            val loadPaymentSetting = async { loadPaymentSetting(currentUser) }
            val fetchOrder = async { fetchOrder(orderId) }

            loadPaymentSetting.await()
            fetchOrder.await()
            handleOrderLoaded(activity)
        }
    }

    /**
     * Derives remaining and change from the total and the entered sum. A total of 1000 with 1200
     * entered gives change 200 and remaining 0, and with 700 entered remaining is 300 and change
     * 0. amountInput is then refilled with the remaining amount.
     */
    fun updateCountdown() {
        val total = computeTotalAmount() - splitPaidAmount.value
        if (total < 0) {
            changeAmount.value = Math.abs(total)
            remainingAmount.value = 0
        } else {
            remainingAmount.value = total
            changeAmount.value = 0
        }
        recalculateAmounts()
    }

    /**
     * True only for an AdyPaxResponseException whose code is non-empty and listed in
     * paxCancelCodes. Null, any other exception type, or a null or empty code give false.
     */
    fun isPaxCancelException(exception: AdyPaxException?): Boolean {
        if (exception !is AdyPaxResponseException) return false
        val code = exception.code
        if (!(code?.isNotEmpty()).orFalse()) return false
        return code in paxCancelCodes()
    }

    fun handlePayErrorWithDefaults(error: Throwable) = handlePayError(error)

    /** The retry prompt's confirm for a PAX Store sale: sends it again as the final retry. */
    fun setPayStatusWithDefaults(orderId: String, noLoading: Boolean = false) {
        if (!noLoading) loadingMessage.value = StringUtils.getString(R.string.common_loading)
        // With isFinalRetry set, a failing sale reports with isPaxRetry false.
        startPaxStorePayForPaxEcrPayingModel(orderId, isRetry = true, isFinalRetry = true)
    }

    /** The retry prompt's confirm for a PAX SI sale: sends it again as the last retry. */
    fun updatePayStateWithDefaults(orderId: String, noLoading: Boolean = false) {
        if (!noLoading) loadingMessage.value = StringUtils.getString(R.string.common_loading)
        // isFinalRetry lowers isPaxRetry to false only for a failed send; a failed details query
        // still reports true.
        startAdyPaxSiPayForPaxEcrPayingModel(orderId, isRetry = true, isFinalRetry = true)
    }

    suspend fun verifyOrderOf(orderId: String) = getOrderDetail(orderId)

    /**
     * Keeps only channels with is_open set; a null list leaves payChannelList empty.
     */
    fun setShopPaymentSetting(setting: ShopPaymentSettingModel) {
        paymentSetting = setting
        payChannelList.clear()
        payChannelList.addAll(setting.pay_channel_list.orEmpty().filter { it.is_open })
    }

    /** Cash taken at the cashier for what is still due. */
    private fun payAtCashier() {
        // One cash entry for the amount in amountInput, normally everything still due. After a
        // successful pre-checkout, offlinePay sends it with an empty account number.
        splitPaymentStates.clear()
        addSplitPayment(pay_channel_enum_cash, pay_channel_enum_cash)
        viewModelScope.launch { preCheckoutRequest().onSuccess { preCheckout = it; offlinePay("") } }
    }

    /** The shop's receipt printer on this phone that a receipt laid out here goes to. */
    private suspend fun getPrinter(): PrinterEntity? =
        printerRepository.getUniversalReceiptPrinters(getCurrentUser()?.shopId.orEmpty()).firstOrNull()

    private fun onStripePaySuccess(paymentIntentId: String) {
        viewModelScope.launch { pollGetStripePayResult(paymentIntentId) }
    }

    private suspend fun loadPaymentTerminalConfig(): PaymentTerminalConfigModel? =
        shopRepository.getPaymentTerminalConfig(getCurrentUser()?.shopId.orEmpty())

    /** Takes up the order's interrupted PAX SI sale: the terminal answers a resent sale with its result. */
    private suspend fun startTerminalFlow(config: PaymentTerminalConfigModel) {
        // Connects to the configured terminal before resending. isRetry is true, so a failure is
        // reported through reportErrorAsync instead of being retried again.
        paxSiRepository.connect(config.ip, config.port, Utils.getApp())
        errorMessage.value = ""
        startAdyPaxSiPayForPaxEcrPayingModel(paxEcrPaying.checkoutRecordId, isRetry = true)
    }

    /** Loads the order again while unpaid; a paid one shows as paid, any other state as an error. */
    private suspend fun reloadDataInBackground() {
        // An order that was never loaded leaves nothing to reload.
        val orderId = orderDetail?.id ?: return
        when (orderDetail?.status) {
            "UNPAID" -> getOrderDetail(orderId)
            "PAID" -> payResultText.value = "pay_success"
            else -> loadState.value = LoadState.Error
        }
    }

    private suspend fun loadPaymentSetting(user: User) = PaymentSettingLoader(this, user).load()

    private suspend fun fetchOrder(orderId: String) = OrderFetcher(this, orderId).fetch()

    /** The amount due with the temporary charges. */
    fun computeTotalAmount(): Long = amountState.value + additionalCharges.sumOf { it.amount }

    /**
     * A null error becomes a RuntimeException and a null record id an empty string before the job
     * runs.
     */
    private fun handleRetryPayError(error: Throwable?, isPaxRetry: Boolean, isConfirm: Boolean, orderId: String?) =
        HandleRetryPayErrorJob(error ?: RuntimeException(), this, isPaxRetry, isConfirm, orderId.orEmpty()).handle()
}

// The view model's states under the names the helper classes read them by.
fun CheckoutViewModel.getPayResultText() = payResultText
fun CheckoutViewModel.getPayErrorMessage() = payErrorMessage
fun CheckoutViewModel.getPayingState() = payingState
fun CheckoutViewModel.getPaymentInfoList() = paymentInfoList
fun CheckoutViewModel.getCheckoutRepository() = checkoutRepository
fun CheckoutViewModel.getPreCheckout() = preCheckout
fun CheckoutViewModel.setPreCheckout(model: PreCheckoutModel?) { preCheckout = model }
fun CheckoutViewModel.getBillId() = checkoutBillId
fun CheckoutViewModel.getOrderDetail() = orderDetail
fun CheckoutViewModel.getPayChannelList() = payChannelList
fun CheckoutViewModel.setSpecialDiscountSettings(settings: List<SpecialDiscountSettingModel>?) { specialDiscountSettings = settings }
/**
 * Kept both in the field and in cacheStore, which runs the payable calculation.
 */
fun CheckoutViewModel.setRoundingSetting(setting: RoundingSettingModel?) {
    roundingSetting = setting
    cacheStore.setRoundingSetting(setting)
}
