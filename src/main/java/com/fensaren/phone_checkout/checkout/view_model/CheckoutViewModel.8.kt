package com.fensaren.phone_checkout.checkout.view_model

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.model.CheckoutSplitAdditionalCostModel
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.checkout.model.StripeConnectionTokenModel
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.shop.model.RoundingSettingModel
import com.fensaren.data.shop.model.ShopPaymentSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.phone_checkout.R
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import com.stripe.stripeterminal.external.models.TerminalException

import e3.DishListHelper

import config.CurrencyConfig as CurrencyManager

import logging.Logger as StartupLogger

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import m7.PayHelperManager

import s4.StripeTerminalManager

import w6.CheckoutCache

import logging.ApiErrorLogger
import logging.TraceContext

/**
 * The lateinit states must be assigned before any method here runs; reading one unset throws
 * UninitializedPropertyAccessException.
 */
class CheckoutViewModel : PrinterBaseViewModel(), DefaultLifecycleObserver {
    private lateinit var billIdState: MutableState<String>
    private lateinit var amountState: MutableState<Long>
    lateinit var loadState2: MutableState<LoadState>
    lateinit var shopRepository: ShopRepository
    private lateinit var splitDishes: List<CheckoutSplitDishesModel>
    lateinit var additionalCosts: List<CheckoutSplitAdditionalCostModel>

    private lateinit var errorMessage2: MutableState<String>
    private lateinit var cardTypeState: MutableState<String>
    private lateinit var amountSyncState: MutableState<Long>
    private lateinit var isPayBusy: MutableState<Boolean>
    private lateinit var isLoadingState: MutableState<Boolean>
    private lateinit var successTipsState: MutableState<Long>


    lateinit var cacheStore: CheckoutCache

    lateinit var errorMessage3: MutableState<String>


    private lateinit var splitPaidAmount: MutableState<Long>
    private lateinit var isFullyPaid: MutableState<Boolean>

    var currentOrderId: String? = null









    private var amountCents: Long = 0L
    private var isDiscounted2: Boolean = false

    private var isDiscounted: Boolean = false

    private var discountRate: Double = 0.0

    var cachedFee: Long = 0L

    lateinit var currentPayItem: MutableState<User?>



    private var roundingSetting: RoundingSettingModel? = null



    private var isCashPayEnabled: Boolean = false

    private var preCheckout: PreCheckoutModel? = null

    private var paymentSetting: ShopPaymentSettingModel? = null

    private var isCheckoutLoaded: Boolean = false

    // 刷卡
    fun startStripeConnectPay(activity: Activity) {
        val payHelperManager = PayHelperManager()
        // Every reader, Bluetooth, location and permission check must pass before the pre-checkout
        // request is sent; if any fails, only the terminal error tip is shown.
        if (StripeTerminalManager.isInitialized()
            && payHelperManager.isBluetoothEnabled() && payHelperManager.hasLocationPermission()
            && payHelperManager.isLocationEnabled()
            && StripeTerminalManager.checkPermissions(activity) && StripeTerminalManager.isReaderConnected()
        ) {
            viewModelScope.launch {
                fetchPreCheckout()
                    .onSuccess { preCheckoutModel ->
                        setPreCheckout(preCheckoutModel)
                        val stripeToken = StripeTerminalManager.getConnectionToken()
                        // The amount is read back from the stored pre-checkout, so it falls back
                        // to 0 when none was kept.
                        val amount = getPreCheckout()?.amount ?: 0L
                        handleStripeToken(stripeToken, amount)
                    }
                    .onFailure { e ->
                        handlePayErrorWithDefaults(e)
                    }
            }
        } else {
            errorMessage3.value =
                StringUtils.getString(R.string.kiosk_payment_terminal_error_tips)
        }
    }

    fun getTimeoutValue(): Long {
        return successTipsState.value
    }

    private fun handleStripeToken(stripeConnectionTokenModel: StripeConnectionTokenModel?, amount: Long) {
        cardTypeState.value = "card"


        // Missing user or pre-checkout fields become empty strings, so the payment metadata map
        // never holds a null.
        val shopId = getCurrentUser()?.shopId ?: ""
        val payId = preCheckout?.preCheckoutRecordId ?: ""
        val userId = getCurrentUser()?.userId ?: ""
        val nickname = getCurrentUser()?.nickname ?: ""

        var paymentType: String? = null
        var connectedAccountId: String? = null
        var applicationFeeAmount: Long? = null

        // Only the "destination" type fills these three values; any other type, or a null token,
        // passes null for all of them to collectPayment.
        if (stripeConnectionTokenModel?.payment_type == "destination") {
            paymentType = stripeConnectionTokenModel.account_id ?: ""
            connectedAccountId = stripeConnectionTokenModel.account_id ?: ""
            applicationFeeAmount = StripeTerminalManager.calculateApplicationFee(
                stripeConnectionTokenModel.application_fee_info,
                amount
            )
        }


        StripeTerminalManager.collectPayment(amount,
            CurrencyManager.getCurrency(),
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
                    TerminalException.TerminalErrorCode.DECLINED_BY_STRIPE_API &&
                    exception.errorMessage.contains("Amount must be at least")
                    ) {
                    getPayResultText().value = "select_pay_type"
                    try {
                        // The rule only matches when the message holds "least " with a trailing
                        // space, so the text after it is the minimum. For example, "...at least
                        // 0.50" gives "0.50". If nothing follows, parts has one entry, parts[1]
                        // throws, and the catch shows the raw message instead.
                        val parts = exception.errorMessage.split("least ")
                        getErrorMessage2().value =
                            StringUtils.getString(R.string.kiosk_stripe_min_amount_limit_tips, parts[1])
                    }catch (e:Exception){
                        e.printStackTrace()
                        getErrorMessage2().value = exception.errorMessage
                    }


                    // Returning early keeps the min-amount message just set; every other failure
                    // falls through to the plain reset below with no message.
                    return@collectPayment
                }
            }

            getPayResultText().value = "select_pay_type"
        }
    }


    fun getAmountState(): MutableState<Long> = amountState
    fun getCurrentUser() = currentPayItem.value


    /**
     * With a special discount the list passes through DishListHelper.filterDiscountDishes;
     * otherwise the stored list is returned unchanged.
     */
    fun getSplitDishes(): List<CheckoutSplitDishesModel> {
        return if (hasSpecialDiscount()) {
            DishListHelper.filterDiscountDishes(splitDishes)
        } else {
            splitDishes
        }
    }

    fun getAmountCents() = amountCents

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Clearing the busy flag on every resume lets a pay action start again after returning
        // from another screen.
        isPayBusy.value = false
    }

    fun ghlWanPayCheckout(referenceId: String) {
        viewModelScope.launch {
            getPayResultText().value = "card"
            getPayingState().value = true
            // last() throws NoSuchElementException when the payment info list is empty; the
            // channel comes from the newest entry.
            val ghlWanPayChannel = findPayChannel(
                getPaymentInfoList().last().value.enum,
                getPaymentInfoList().last().value.method_enum
            )

            getCheckoutRepository()
                .offlinePayCheckout(
                    referenceId = referenceId,
                    gatewayTransactionId = CurrencyManager.getCurrency(),
                    amount = getPreCheckout()?.amount ?: 0L,
                    preCheckoutId = getPreCheckout()?.preCheckoutRecordId ?: "",
                    paymentChannel = ghlWanPayChannel?.enum ?: "",
                    paymentMethod = ghlWanPayChannel?.method_enum ?: "",
                    shopId = getCurrentUser()?.shopId ?: "",
                )
                .onSuccess {
                    getPayResultText().value = "check_pay_result_loading"
                    // The loading text stays up for one second before success, so it is visible
                    // even when the request returns at once.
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
     * Unlike ghlWanPayCheckout, this charges the last payment entry's amount rather than the
     * pre-checkout amount, sends the bill id as preCheckoutId, and attaches checkout data. A null
     * amount is sent as 0.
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
                    referenceId = referenceId,
                    gatewayTransactionId = CurrencyManager.getCurrency(),
                    amount = syncAmount ?: 0L,
                    preCheckoutId = getBillId(),
                    paymentChannel = ghlWanPayChannel?.enum ?: "",
                    paymentMethod = ghlWanPayChannel?.method_enum ?: "",
                    remindBackData = buildCheckoutDataOf(true),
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

    private suspend fun handleCheckoutFail() {
        // Logs are flushed before the screen switches to the error state.
        StartupLogger.flush()
        loadState2.value = LoadState.Error
    }

}
