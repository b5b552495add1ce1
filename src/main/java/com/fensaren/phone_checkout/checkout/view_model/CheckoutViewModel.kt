package com.fensaren.phone_checkout.checkout.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.viewModelScope
import ext.orFalse
import cache.CacheStore
import checkout.CheckoutState
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.model.AdditionalCharge
import com.fensaren.data.checkout.model.CheckoutSplitAdditionalCostModel
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.checkout.model.CheckoutSplitPaymentInfoModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.pay.pax_si.repository.PaxSiRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.PhonePayChannelListModel
import com.fensaren.data.shop.model.RoundingSettingModel
import com.fensaren.data.shop.model.ShopPaymentSettingModel
import com.fensaren.data.shop.model.SpecialDiscountSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.model.PaymentSuccessDialogTipsModel
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import ids.IdProvider
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository

class CheckoutViewModel(
    private val printerRepository: PrinterRepository,
    cloudPrinterRepository: CloudPrinterRepository,
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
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
    private val _eventFlow = MutableStateFlow<EventModel?>(null)

    val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    val loadState2 = mutableStateOf<LoadState>(LoadState.NoLoading)

    val errorMessage = mutableStateOf<String>("")

    val isAwaitingPayment = mutableStateOf(false)
    var specialDiscountSettings: List<SpecialDiscountSettingModel>? = null

    var isCashPayEnabled = false

    var isCheckoutLocked = false
    var checkoutBillId = ""
    val billIdState = mutableStateOf<String>("")

    val payChannelList = mutableStateListOf<PhonePayChannelListModel>()
    val amountState = mutableStateOf(0L)
    val paidAmount = mutableStateOf(0L)
    val remainingAmount = mutableStateOf(0L)
    val splitPaidAmount = mutableStateOf(0L)
    val changeAmount = mutableStateOf(0L)
    val additionalChargeAmount = mutableStateOf(0L)

    val refreshSignal = MutableSharedFlow<String>()
    val amountInput = mutableStateOf("")

    // 累计分次支付列表
    val splitPaymentStates = mutableStateListOf<MutableState<CheckoutSplitPaymentInfoModel>>()
    val isFullyPaid = mutableStateOf(false)
    val errorMessage2 = mutableStateOf("")
    val errorDishNames = mutableStateListOf<String>()
    private var additionalCosts: List<CheckoutSplitAdditionalCostModel> = ArrayList()
    private var splitDishes: List<CheckoutSplitDishesModel> = ArrayList()

    val currentPayItem = mutableStateOf(null as CheckoutSplitPaymentInfoModel?)

    val additionalCharges = mutableListOf<AdditionalCharge>()

    val successTipsState = mutableStateOf(0L)
    var isFeeV2 = false

    // 支付成功后的展示信息
    var paymentSuccessTips: PaymentSuccessDialogTipsModel? = null
    var orderDetail: PhoneParentOrderDetailModel? = null

    var hasSplitBill = false
    var orderDetailState: CheckoutState? = null

    var currentSplitPayment: CheckoutSplitPaymentInfoModel? = null
    var discountState = mutableStateOf(0L)
    var amountCents: Long = 0L
    var amountSyncState = mutableStateOf(0L)
    var roundingSetting: RoundingSettingModel? = null
    val hasTipState = mutableStateOf(false)
    val cacheStore = CacheStore()

    var feeAmountText = mutableStateOf("")

    var preCheckout: PreCheckoutModel? = null
    private var paymentSetting: ShopPaymentSettingModel? = null
    var isDiscounted = false
    var isCheckoutLoaded = false
    var discountRate: Double = 0.0

    val cardTypeState = mutableStateOf<String>("select_pay_type")

    var currentOrderId: String? = null
    var currentAccountNo: String? = null
    private var cachedFee: Long = 0L
    private val isLoading = mutableStateOf<Boolean>(false)

    val errorMessage3 = mutableStateOf<String>("")

    val amountState2 = mutableStateOf(0L)

    private val paxSiRepository by lazy { PaxSiRepository() }

    // PaxEcr正在支付的信息
    private var paxEcrPaying: PaxEcrPayingModel = PaxEcrPayingModel()
    private val isLoadingState = mutableStateOf(false)

    private val payMutex by lazy { Mutex() }

    val isPayBusy = mutableStateOf(false)
    var isDiscounted2 = false

    /**
     * Clears the fully-paid flag first, even when no split payment is selected and nothing else
     * changes.
     */
    fun resetSplitPayments() {
        isFullyPaid.value = false
        // Takes the selected split payment back out of the totals and recomputes what is still
        // owed.
        currentSplitPayment?.also { selected ->
            // 在匹配的付款方式上减去 selected.amount
            changeAmount.value = 0
            // Entries match on both channel and sub-channel, so one channel with different
            // sub-channels keeps separate entries.
            val match = splitPaymentStates.find {
                it.value.enum == selected.enum &&
                        it.value.method_enum == selected.method_enum
            }
            if (match != null) {
                val updatedAmount = (match.value.amount ?: 0L) - (selected.amount ?: 0L)
                // A zero or negative result drops the entry, so this path never leaves an empty
                // amount in the list.
                if (updatedAmount > 0) {
                    match.value = CheckoutSplitPaymentInfoModel(
                        amount = updatedAmount,
                        enum = selected.enum,
                        method_enum = selected.enum,
                        method_id = selected.method_enum
                    )
                } else {
                    splitPaymentStates.remove(match) // If the pay channel gets to 0, remove its split entry
                }
            }
            //重算remaining
            splitPaidAmount.value = splitPaymentStates.sumOf { it.value.amount ?: 0L }
            val paymentAmount = splitPaidAmount.value + additionalChargeAmount.value
            // The discount is added back only while processingState is true.
            val constAmount = amountState.value + if (processingState) discountState.value else 0L
            // For example, amount 10000 plus discount 500 gives 10500 due. Paid 9000 plus charges
            // 2000 gives 11000, so remaining is 0 and change is 500.
            remainingAmount.value = if (paymentAmount < constAmount) {
                 constAmount - paymentAmount
            } else {
                changeAmount.value = paymentAmount - constAmount
                0
            }

            recalculateAmounts()
        }
    }

    fun offlinePay(accountNo: String) {
        // Set before the coroutine starts so the loading state shows at once.
        cardTypeState.value = "check_pay_result_loading"
        viewModelScope.launch {
            loadingMessage.value =
                StringUtils.getString(R.string.ghl_pay_scanning_completed_checking_payement)

            // first() throws on an empty paymentInfoList, so at least one entry must exist before
            // this call.
            val channel = findPayChannel(
                paymentInfoList.first().value.enum,
                paymentInfoList.first().value.method_enum
            )

            // preCheckout must be set before this call or the !! throws. A null amount is sent as
            // 0.
            val result = checkoutRepository.offlinePayCheckout(
                accountNo = accountNo,
                paymentId = IdProvider.nextId(),
                amount = preCheckout!!.amount ?: 0,
                preCheckoutRecordId = preCheckout!!.preCheckoutRecordId,
                paymentChannel = channel?.enum ?: "",
                paymentSubChannel = channel?.method_enum ?: "",
                shopId = currentUser?.shopId ?: ""
            )
            // A closed order means the payment is final, so it is recorded straight away with no
            // channel confirmation.
            result.onSuccess { res ->
                if (res.is_order_closed.orFalse()) {
                    recordPaymentOf(
                        amount = res.amount,
                        paymentChannel = res.payment_channel,
                        paymentSubChannel = res.payment_sub_channel,
                        paymentForm = res.payment_form,
                        externalChannel = res.external_channel,
                        paymentTime = res.payment_time,
                        transactionNumber = res.external_payment_id ?: res.payment_id,
                        isOrderClosed = res.is_order_closed.orFalse()
                    )
                    loadingMessage.value = ""
                } else {
                    // A synced payment is also recorded now. The early return skips confirmPaxPay.
                    if (res.is_sync) {
                        recordPaymentOf(
                            amount = res.amount,
                            paymentChannel = res.payment_channel,
                            paymentSubChannel = res.payment_sub_channel,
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
                    confirmPaxPay(channel?.enum ?: "")
                }
            }

            // On failure the result becomes "pay_fail" and loading clears before the error is
            // handled.
            result.onFailure { throwable: Throwable ->
                payResultText.value = "pay_fail"
                loadingMessage.value = ""
                handlePayError(throwable)
            }
        }
    }
}
