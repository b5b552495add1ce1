package com.fensaren.phone_checkout.checkout.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.TimeUtils
import com.fensaren.data.checkout.model.AdditionalCharge
import com.fensaren.data.checkout.model.AdditionalChargeModel
import com.fensaren.data.checkout.model.AdditionalCostsListModel
import com.fensaren.data.checkout.model.CheckoutSplitAdditionalCostModel
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.checkout.model.CheckoutSplitPaymentInfoModel
import com.fensaren.data.checkout.model.DishesItemListModel
import com.fensaren.data.checkout.model.FareModel
import com.fensaren.data.checkout.model.TaxParamsModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail.getPaymentInfo
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.data.order.model.ext.isFeeV2
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.shop.model.PhonePayChannelListModel
import com.fensaren.data.shop.model.RoundingSettingModel
import com.fensaren.data.shop.model.SpecialDiscountSettingModel
import com.fensaren.data.user.model.User
import com.fensaren.phone_checkout.checkout.model.PaymentSuccessDialogTipsModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import com.fensaren.project_common.utils.PriceFormatter as AmountFormatter
import e3.DishListHelper
import e3.PayChannelFormatter
import f6.MobPrinter
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import analytics.AnalyticsTracker
import o4.PayResultFlow
import s6.OrderSplitMapper
import ext.orFalse

class CheckoutViewModel(
    private val orderRepository: OrderRepository,
    val checkoutRepository: CheckoutRepository,
    private val analyticsTracker: AnalyticsTracker
) : PrinterBaseViewModel(), DefaultLifecycleObserver {
    var hasSplitBill: Boolean = false

    val loadState = mutableStateOf<LoadState>(LoadState.Idle)


    var orderDetail: PhoneParentOrderDetailModel? = null
    var isFeeV2 = false

    val cardTypeState = mutableStateOf("")

    var roundingSetting: RoundingSettingModel? = null
    var specialDiscountSettings: List<SpecialDiscountSettingModel>? = null

    var preCheckout: PreCheckoutModel? = null
    private var isDiscounted = false
    var discountRate = 0.0

    private var splitDishes: MutableList<CheckoutSplitDishesModel> = mutableListOf()
    var paymentSuccessTips: PaymentSuccessDialogTipsModel? = null

    val isPayBusy = mutableStateOf(false)

    var startTime = 0L
    var isProcessing = false
    lateinit var mobPrinter: MobPrinter
    var isSalePriceInclusiveTax = false
    var cachedFee = 0L
    var resultMessage: String? = null
    var checkoutBillId: String = ""
    val isPaymentDone = mutableStateOf(false)
    val tableNumber = mutableStateOf("")
    val payChannelList = mutableStateListOf<PhonePayChannelListModel>()
    val totalAmount = mutableStateOf(0L)
    val payableAmount = mutableStateOf(0L)
    val remainingAmount = mutableStateOf(0L)
    val splitPaidAmount = mutableStateOf(0L)
    val changeAmount = mutableStateOf(0L)
    val additionalChargeAmount = mutableStateOf(0L)
    val refreshSignal = MutableSharedFlow<String>()
    val amountInput = mutableStateOf("")
    val splitPaymentStates = mutableStateListOf<MutableState<CheckoutSplitPaymentInfoModel>>()
    val isSubmitting = mutableStateOf(false)
    val noteText = mutableStateOf("")
    val tags = mutableStateListOf<String>()
    var additionalCosts: MutableList<CheckoutSplitAdditionalCostModel> = mutableListOf()
    val currentUserState = mutableStateOf<User?>(null)
    val additionalCharges: MutableList<AdditionalCharge> = mutableListOf()
    var discountState = mutableStateOf(0L)
    var amountSyncState = mutableStateOf(0L)
    val isOrderDiscount = mutableStateOf(false)
    val amountState = mutableStateOf(0L)
    var paxEcrPayingModel = PaxEcrPayingModel()
    val isPrinting = mutableStateOf(false)

    /**
     * Lazy, so one PayResultFlow is built on the first call and every later createPayResultFlow()
     * call returns that same instance.
     */
    private val clock = lazy { PayResultFlow(checkoutRepository) }

    fun createPayResultFlow(): PayResultFlow = clock.value

    fun onPaymentSuccess(
        amount: Long?,
        payChannel: String?,
        paySubChannel: String?,
        paymentForm: String?,
        externalChannel: String?,
        paymentTime: Long?,
        transactionNumber: String?,
        isOrderClosed: Boolean?,
    ) {
        // A missing amount is shown as 0, and a missing payment time falls back to the current
        // time, formatted to the minute.
        paymentSuccessTips = PaymentSuccessDialogTipsModel(
            amount = amount ?: 0L,
            payChannel = PayChannelFormatter.formatPayChannel(
                paymentChannel = payChannel.orEmpty(),
                subChannel = paySubChannel,
                paymentForm = paymentForm
            ),
            externalPayChannel = externalChannel.orEmpty(),
            paySubChannel = "",
            paymentTime = TimeUtils.millis2String(
                paymentTime ?: System.currentTimeMillis(), "yyyy-MM-dd HH:mm"
            ),
            transactionNumber = transactionNumber.orEmpty(),
            isOrderClosed = isOrderClosed.orFalse(),
        )
        isPaymentDone.value = true
        cardTypeState.value = "pay_success"
        // When no order detail is loaded, printReceipt receives an empty id.
        printReceipt(orderDetail?.id.orEmpty())
    }

    fun resetOrderDiscount() {
        additionalChargeAmount.value = 0L
        discountRate = 0.0
        buildCheckoutRequest().setDiscount(null)
        // Launched in the view model scope so the reset itself never suspends. The empty string
        // carries no data and only triggers a refresh in collectors.
        viewModelScope.launch { refreshSignal.emit("") }
    }

    fun recalculateAmounts() {
        amountInput.value = AmountFormatter.toCurrency(remainingAmount.value, fixed = true)
    }

    fun resetServiceDiscount() {
        setOrderDiscountEnabled(false)
        amountSyncState.value = 0L
    }

    fun buildCheckoutData(isInnerCheckoutData: Boolean): MutableMap<String, Any> {
        val payment = orderDetail.getPayment()
        val serviceFee = payment?.unpaid_service_fee

        val baseData = mutableMapOf<String, Any>(
            "additional_charges_list" to additionalCharges.map {
                AdditionalChargeModel(amount = it.amount, name = it.name)
            },
            "additional_costs_list" to additionalCosts.map {

                val costTaxInfo = it.tax
                val costCalMethod = it.calMethod
                // A tax snapshot is attached only on non-FeeV2 orders whose calculation method is
                // taxable. FeeV2 orders always send a null tax.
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
                    // Follows the same FeeV2 and taxable rule as the additional costs, with
                    // missing tax fields sent as 0 or an empty string.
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

        // Inner checkout data needs at least one entry in splitPaymentStates, because first()
        // throws on an empty list. Both bill id keys carry the same checkoutBillId, and a null
        // amount is sent as 0.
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

    private var currentSplitPayment: CheckoutSplitPaymentInfoModel? = null

    fun updateSplitDishes(dishList: List<CheckoutSplitDishesModel>) {
        // The discount is calculated from the incoming list before any state is cleared, and it
        // decides below whether special discounts are kept.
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
            // Dishes with a discount are stored as given, so their special discounts stay in the
            // payload.
            splitDishes.addAll(dishList)
        }

        // Runs only after splitDishes is rebuilt, so payable and countdown read the new dishes.
        updatePayable()
        updateCountdown()
    }

    /**
     * Only success is handled, so a failed request leaves all current state unchanged.
     */
    suspend fun getOrderDetail(orderId: String) {
        orderRepository.getOrderDetail(
            orderId,
            getCurrentUser()?.shopId.orEmpty()
        ).onSuccess {
            // Set before the rest of the state because buildCheckoutData reads isFeeV2 to decide
            // whether taxes are sent.
            isFeeV2 = it.isFeeV2()
            orderDetail = it
            amountState.value = it.fare?.unpaid_total ?: 0L
            val payment = it.getPayment()
            isDiscounted = payment?.unpaid_dishes_taxes?.firstOrNull()?.is_discounted.orFalse()
            isSalePriceInclusiveTax = it.fare?.is_sale_price_inclusive_tax.orFalse()
            // Any status other than "UNPAID" goes to reloadData. Only an unpaid order has its
            // amounts, dishes and costs reset here.
            if (orderDetail?.status != "UNPAID") {
                reloadData()
            } else {
                // This payment comes from it.payment and shadows the one taken from getPayment()
                // above.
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
                // Taken after orderDetail is assigned, so it reflects the newly loaded order.
                cachedFee = getUnpaidPackageFee()
                updatePayable()
                updateCountdown()
                recalculateAmounts()
                // Called last, after amounts and the input text are ready for the paying-status
                // check.
                checkPayingStatus(this@CheckoutViewModel)
            }
        }
    }


    fun setOrderDiscountEnabled(enabled: Boolean) {
        isOrderDiscount.value = enabled

    }

    fun setCurrentUser(user: User?) {
        currentUserState.value = user
    }
}
