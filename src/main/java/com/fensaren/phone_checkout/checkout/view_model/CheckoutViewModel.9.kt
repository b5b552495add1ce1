package com.fensaren.phone_checkout.checkout.view_model

import android.app.Activity

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.checkout.exception.CheckoutSplitResponseDishesErrorException
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.checkout.model.CheckoutSplitPaymentInfoModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.exception.FeeDifferenceException
import com.fensaren.data.order.exception.NotSupportPaymentMethodException
import com.fensaren.data.order.exception.OrderStatusAbnormalException
import com.fensaren.data.order.exception.PaymentFailedException
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.ext.getPayingInfoModel
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.data.order.model.ext.isPayingOrder
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.pay.pax_si.exception.AdyPaxException
import com.fensaren.data.pay.pax_si.exception.AdyPaxResponseException
import com.fensaren.data.pay.pax_si.exception.PaxAbortedException
import com.fensaren.data.pay.pax_si.exception.PaxAuthorizationException
import com.fensaren.data.pay.pax_si.exception.PaxException
import com.fensaren.data.pay.pax_si.exception.PaxInsufficientFundUserDeclineException
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.user.model.User
import com.fensaren.phone_checkout.R
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import com.fensaren.project_common.net.CommonApiException

import com.fensaren.project_common.utils.PriceFormatter as AmountFormatter

import binding.refreshCheckoutState

import ext.orFalse

import analytics.AnalyticsTracker

import pax.paxCancelCodes

import printer.PrinterConnector

import kotlinx.coroutines.flow.MutableSharedFlow

import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking


class CheckoutViewModel : PrinterBaseViewModel(), DefaultLifecycleObserver {

    lateinit var orderRepository: OrderRepository
    lateinit var checkoutRepository: CheckoutRepository
    lateinit var analyticsTracker: AnalyticsTracker
    lateinit var onlinePayRepository: OnlinePayRepository

    lateinit var eventFlow: MutableSharedFlow<EventModel>
    lateinit var loadState: MutableState<LoadState>
    lateinit var errorMessage: MutableState<String>

    var orderDetail: PhoneParentOrderDetailModel? = null

    lateinit var amountState: MutableState<Long>
    lateinit var remainingAmount: MutableState<Long>
    lateinit var splitPaidAmount: MutableState<Long>
    lateinit var changeAmount: MutableState<Long>
    lateinit var splitPaymentInfos: SnapshotStateList<MutableState<CheckoutSplitPaymentInfoModel>>
    lateinit var errorMessage2: MutableState<String>
    lateinit var errorDishNames: SnapshotStateList<String>
    lateinit var splitDishes: List<CheckoutSplitDishesModel>
    lateinit var feeAmountText: MutableState<String>
    lateinit var inputText: MutableState<String>
    lateinit var isVisible: MutableState<Boolean>
    lateinit var labelText: MutableState<String>
    lateinit var amountState2: MutableState<Long>
    lateinit var lazyValue: Lazy<*>

    var amountCents: Long = 0
    var hasSplitBill: Boolean = false
    var isReady: Boolean = false
    var selectedText: String? = null

    var paxEcrPaying: PaxEcrPayingModel? = null

    var isDiscounted2 = false

    var cachedFee = 0L

    private fun handleOrderLoaded(activity: Activity) {
        // A null order shows an error toast and closes the activity.
        if (orderDetail != null) {
            loadState.value = LoadState.Completed
        } else {
            loadState.value = LoadState.Error
            ToastUtils.r(R.string.common_fail)
            activity.finish()
        }
    }

    /**
     * Resumes an in-progress terminal payment, but only when there is no split bill and
     * amountCents is below 3.
     */
    fun CheckoutViewModel.checkPayingStatus() {
        if (hasSplitBill) return
        if (amountCents >= 3) return
        if (orderDetail.isPayingOrder()) {
            orderDetail?.getPayingInfoModel()?.let {
                paxEcrPaying = it
                // runBlocking holds the calling thread until the config loads, so the terminal
                // flow never starts without it.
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
            // Not a paying order but with leftover paying info, so the checkout state is
            // refreshed.
            if ((orderDetail?.payingInfo?.isNotEmpty()).orFalse()) {
                refreshCheckoutState()
            }
        }
    }

    /**
     * Clears the previous failure's dish names, split payments and message first, so only the
     * current error's text remains on screen.
     */
    fun handlePayError(error: Throwable, customError: String?) {
        errorDishNames.clear()
        resetSplitPayments()
        errorMessage.value = ""
        // A when matches the first branch that fits, so any subtype of PaxException must stay
        // above its branch or it would get the generic message.
        when (error) {
            is CheckoutSplitResponseDishesErrorException -> {
                error.errorDishesItems?.let { items ->
                    errorDishNames.addAll(items.map { it.spu_name })
                }
                errorMessage2.value = StringUtils.getString(R.string.checkout_dishes_paid)
            }
            is OrderStatusAbnormalException -> {
                errorMessage2.value = StringUtils.getString(R.string.checkout_order_paid)
            }
            is NotSupportPaymentMethodException -> {
                errorMessage2.value = StringUtils.getString(R.string.ghl_pay_currency_not_supported_tips)
            }
            is PaymentFailedException -> {
                // Use backend reason if available, otherwise fallback to default message
                errorMessage2.value = error.reason
                    ?: StringUtils.getString(R.string.ghl_pay_payment_failed)
            }
            is FeeDifferenceException -> {
                // This branch shows the backend amount in feeAmountText and leaves errorMessage2
                // unchanged.
                feeAmountText.value = AmountFormatter.format(error.backendReceiveAmount)
            }

            is PaxInsufficientFundUserDeclineException -> {
                errorMessage2.value = StringUtils.getString(R.string.pax_insufficient_funds)
            }

            is PaxAbortedException -> {
                errorMessage2.value = StringUtils.getString(R.string.pax_pay_terminated)
            }

            is PaxAuthorizationException -> {
                errorMessage2.value = StringUtils.getString(R.string.pax_authorization_failed)
            }
            is PaxException -> {
                errorMessage2.value = error.msg ?: error.message ?: "Unknown error"
            }
            is AdyPaxException -> {
                errorMessage2.value = error.msg ?: error.message ?: "Unknown error"
            }
            else -> {
                // A non-null customError wins, then a non-blank CommonApiException message, then
                // the generic payment-failed text.
                errorMessage2.value = customError
                    ?: if (error is CommonApiException && !error.msg.isNullOrBlank()) {
                        error.msg!!
                    } else {
                        StringUtils.getString(R.string.ghl_pay_payment_failed)
                    }
            }
        }
    }

    fun reportErrorAsync(message: String?, e: Throwable?, refreshCard: Boolean, payFailed: Boolean) {
        // Returns at once. The error is handled later in viewModelScope.
        viewModelScope.launch {
            handleRetryPayError(e, refreshCard, payFailed, message)
        }
    }

    fun reloadData() {
        viewModelScope.launch {
            reloadDataInBackground()
        }
    }

    /**
     * Reading splitDishes before it is assigned throws, since it is lateinit.
     */
    fun hasSpecialDiscount(): Boolean = splitDishes.any { it.special_discount != null }

    // Returns cachedFee when isDiscounted2 is set, otherwise the order's unpaid package fee.
    fun getUnpaidPackageFee(): Long = if (isDiscounted2) {
         cachedFee
    } else {
        // An order with no payment gives a fee of 0.
        orderDetail.getPayment()?.unpaid_package_fee ?: 0L
    }

    fun initData(activity: Activity, orderId: String, billId: String) {
        viewModelScope.launch {
            setCheckoutBillId(billId)
            loadState.value = LoadState.Loading
            val user: User? = userRepository.getUserInfo()?.user
            setCurrentUser(user)
            PrinterConnector.connect(printerRepository.getUniversalReceiptPrinters("")) { }
            val shopTable =
                shopRepository.getShopModuleSettingCache()
            if (shopTable != null) {
                // Cash payment is enabled only when the status is exactly "activated".
                setCashPayEnabled(shopTable.shift_feature_status == "activated")
                val shopModuleSettingCache = shopTable
                    .feature_setting?.printer == true
                setCheckoutPending(shopModuleSettingCache)
            }
            val currentUser = getCurrentUser()
            // Without a user the order is never fetched, and handleOrderLoaded then shows an error
            // and finishes the activity unless orderDetail was already set.
            if (currentUser == null) {
                handleOrderLoaded(activity)
                return@launch
            }
            // Settings and order load at the same time. Both are awaited before handleOrderLoaded,
            // so loadState reflects the fetched order.
            val loadPaymentSetting = async { loadPaymentSetting(currentUser) }
            val fetchOrder = async { fetchOrder(orderId) }

            loadPaymentSetting.await()
            fetchOrder.await()
            handleOrderLoaded(activity)
        }
    }

    fun updateCountdown() {
        // If the total is 5000 and 6200 is paid, change is 1200 and remaining is 0. If 3000 is
        // paid, remaining is 2000 and change is 0. An exact payment leaves both at 0.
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

    fun isPaxCancelException(exception: AdyPaxException?): Boolean {
        if (exception !is AdyPaxResponseException) return false
        val code = exception.code
        // A null or empty code never counts as a cancel.
        if (!(code?.isNotEmpty()).orFalse()) return false
        return code in paxCancelCodes()
    }
}
