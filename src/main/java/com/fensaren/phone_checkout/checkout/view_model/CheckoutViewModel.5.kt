package com.fensaren.phone_checkout.checkout.view_model

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.checkout.model.AdditionalCharge
import com.fensaren.data.checkout.model.CheckoutSplitAdditionalCostModel
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.checkout.model.CheckoutSplitPaymentInfoModel
import com.fensaren.data.pay.pax_si.exception.AdyPaxException
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.shop.model.PhonePayChannelListModel
import com.fensaren.data.shop.model.RoundingSettingModel
import com.fensaren.data.shop.model.SpecialDiscountSettingModel
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.model.PaymentSuccessDialogTipsModel
import com.fensaren.phone_common.checkout.model.getPaymentChannel
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import com.fensaren.project_common.net.CommonApiException
import time.TimeUtils as DateUtil
import time.TimeUtils as TimeUtil
import paychannel.formatPayChannelName
import binding.lockOrderBeforeStartPay
import binding.orderCheckoutUnLock
import binding.preOfflineCheckout
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Checkout view model: finds pay channels, totals the amount and starts the
// payments on the ADY/PAX SI terminal.
class CheckoutViewModel : PrinterBaseViewModel(), DefaultLifecycleObserver {

    var paymentSuccessDialogTips: PaymentSuccessDialogTipsModel? = null

    var roundingSetting: RoundingSettingModel? = null
    var specialDiscountSettings: List<SpecialDiscountSettingModel>? = null

    var isCashPayEnabled: Boolean = false
    var isCheckoutLocked = false
    var discountRate = 0.0
    var isCheckoutLoaded = false

    private var currentOrderId: String? = null
    private var checkoutBillId: String? = null

    // 支付通道列表
    val payChannelList = mutableStateListOf<PhonePayChannelListModel>()

    val amountState: MutableState<Long> = mutableStateOf(0L)

    val paymentInfoList: SnapshotStateList<MutableState<CheckoutSplitPaymentInfoModel>> = mutableStateListOf()

    var splitAdditionalCosts: List<CheckoutSplitAdditionalCostModel>? = null
    var splitDishes: List<CheckoutSplitDishesModel>? = null

    val additionalCharges = listOf<AdditionalCharge>()

    var amountSyncState: MutableState<Long> = mutableStateOf(0L)

    // 渠道和方式都为空时不查找
    fun findPayChannel(channel: String?, method_enum: String?): PhonePayChannelListModel? {
        // Null is returned only when both values are blank. If only one is blank, it is still
        // compared as is.
        if (channel.isNullOrBlank() && method_enum.isNullOrBlank()) return null
        return payChannelList.find { model ->
            model.getPaymentChannel() == channel && model.method_enum == method_enum
        }
    }


    // 总金额
    val amountCents: Long
        get() = buildCheckoutRequest().computeAmount(amountState.value, if (processingState) amountSyncState.value else 0L)

    // ==================== Ady (PAX ECR) ====================

    fun startAdyPaxSiPay(activity: Activity) {
        viewModelScope.launch {
            loadingMessage.value = StringUtils.getString(R.string.ghl_pay_awaiting_payment)

            // A failed pre-checkout clears the loading text and stops before any terminal
            // connection.
            val d1 = fetchPreCheckoutOf(this@CheckoutViewModel)
            if (d1.isFailure) {
                loadingMessage.value = ""
                return@launch
            }
            val c1 = d1.getOrNull()
            preCheckout = c1

            // A missing pre-checkout amount is sent as 0.
            val mount = preCheckout?.amount ?: 0L
            val paySet = getShopRepositoryOf(this@CheckoutViewModel).getPaymentTerminalConfig(currentUser?.shopId ?: "")
            if (paySet == null) {
                ToastUtils.t(R.string.payment_terminal_not_config)
                return@launch
            }
            // The connection must be opened before the parameter query. A query failure is shown
            // as a device error and payment does not start.
            lazyHelper.connect(paySet.ip, paySet.port, Utils.getApp())
            val d2 = lazyHelper.queryTpeParams()
            if (d2.isFailure) {
                loadingMessage.value = ""
                errorMessage2.value = StringUtils.getString(R.string.pax_device_abnormal_tips)
                return@launch
            }
            val parDetail = d2.getOrThrow()
            loadingMessage.value = ""
            // 进入 PAX ECR 支付流程
            payingState.value = true

            // The record id is the digits of the pre-checkout record id. It falls back to the
            // current epoch millis only when that id is null. An id with no digits gives an empty
            // string.
            val tids = c1?.preCheckoutRecordId?.filter { it -> it.isDigit() }
                ?: "${System.currentTimeMillis()}"
            paxEcrPaying = PaxEcrPayingModel(
                orderId = orderDetail?.id ?: "",
                preCheckoutRecordId = c1?.preCheckoutRecordId ?: "",
                checkoutRecordId = tids,
                payTimestamp = TimeUtil.currentPayTimestamp(),
                amount = mount,
                deviceSn = parDetail.deviceSerialNumber,
                deviceName = paySet.name,
                ip = paySet.ip,
                port = paySet.port,
                enum = paymentInfoList.first().value.enum,
                method_enum = paymentInfoList.first().value.method_enum
            )
            // The order must be locked before any transaction reaches the terminal. If the lock
            // fails, nothing is sent and the result is marked "pay_fail".
            val isCorrectLock = lockOrderBeforeStartPay(paxEcrPaying)

            if (isCorrectLock)
                startAdyPaxSiPayForPaxEcrPayingModel(paxEcrPaying.checkoutRecordId)
            else {
                payResultText.value = "pay_fail"
                handlePayErrorWithDefaults(this@CheckoutViewModel, CommonApiException(StringUtils.getString(R.string.ecr_failed_lock_order)))
            }
        }
    }

    /**
     * Sends the sale to the terminal, then queries its details. The first failure of either step
     * waits one second and restarts the whole method with isRetry set, so the sale is sent again.
     * A failure on that retry is reported instead of retried, so a chain makes at most one
     * automatic retry.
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
                // This flag, not the isRetry argument, decides later in this call whether a
                // failure is reported or retried.
                paxEcrPaying.isRetryPay = true
                retryPayState.value = true
            } else {
                paxEcrPaying.isRetryPay = false
            }

            // 发送交易指令
            val d1 = lazyHelper.sendTransaction(paxEcrPaying)
            if (d1.isSuccess) {
                // 发送查询交易信息指令
                val d1 = lazyHelper.queryTransDetails(d1.getOrNull().orEmpty())
                // 查询交易信息返回成功
                if (d1.isSuccess) {
                    val result = d1.getOrThrow()
                    // 把年月日时分秒拼成交易时间
                    val orderTimeStamp = DateUtil.parseToMillis(
                        String.format(
                            "%04d%02d%02d%02d%02d%02d",
                            result.transTime[0], result.transTime[1], result.transTime[2],
                            result.transTime[3], result.transTime[4], result.transTime[5]
                        ),
                        "yyyyMMddHHmmss"
                    )
                    val successTips = PaymentSuccessDialogTipsModel(
                        result.amount,
                        formatPayChannelName("ady", "ady", "Card"),
                        result.brand.brandName,
                        "",
                        DateUtil.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"),
                        result.transTpeId,
                        false,
                        result.cardNumber,
                        result.issuerAuthNum,
                        checkoutRecordId,
                        paxEcrPaying.deviceSn,
                        paxEcrPaying.deviceName,
                        result.transTpeId,
                        result.rrn,
                        transactionType = "Card",
                        payTimestamp = TimeUtil.currentPayTimestamp(),
                        cardNumber = result.cardNumber,
                        cardHolderName = "",
                        applicationId = "",
                        applicationLabel = "",
                        transactionDate = orderTimeStamp,
                        transPosId = result.transPosId,
                        operationType = "sale",
                        customerReceipt = paxEcrPaying.copy(),
                    )
                    // This is stored before preOfflineCheckout so the field and the call see the
                    // same tips.
                    paymentSuccessDialogTips = successTips
                    loadingMessage.value = ""
                    retryPayState.value = false
                    preOfflineCheckout(paymentSuccessDialogTips!!)
                } else {
                    val e = d1.exceptionOrNull()!!
                    loadingMessage.value = ""
                    retryPayState.value = false
                    // Each outcome clears retryPayState, which is set only while a retry runs.
                    if (paxEcrPaying.isRetryPay) {
                        reportPayErrorOf(this@CheckoutViewModel, checkoutRecordId, e, true, false)
                    } else {
                        loadingMessage.value = StringUtils.getString(R.string.ecr_retrying)
                        delay(1000)
                        loadingMessage.value = ""
                        startAdyPaxSiPayForPaxEcrPayingModel(checkoutRecordId, true)
                    }
                }
            } else {
                val e = d1.exceptionOrNull()!!
                loadingMessage.value = ""
                retryPayState.value = false
                when {
                    // The fourth argument is true unless isFinalRetry was passed. The automatic
                    // retry never passes it.
                    paxEcrPaying.isRetryPay -> reportPayErrorOf(this@CheckoutViewModel, checkoutRecordId, e, isRetry && !isFinalRetry, false)
                    // A cancel on the terminal is not retried; the order is unlocked instead. Both
                    // callbacks run the same error handling, so the unlock result does not change
                    // what the user sees.
                    e is AdyPaxException && isPaxCancelOf(this@CheckoutViewModel, e) ->
                        orderCheckoutUnLock(
                            { handlePayErrorWithDefaults(this@CheckoutViewModel, e) },
                            { handlePayErrorWithDefaults(this@CheckoutViewModel, e) }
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
}
