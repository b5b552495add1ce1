package com.fensaren.phone_checkout.checkout.view_model

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.checkout.model.CheckoutSplitPaymentInfoModel
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail_v2.paymentInfo
import com.fensaren.data.shop.model.PhonePayChannelListModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.phone_checkout.R
import com.fensaren.phone_common.checkout.model.paymentChannel
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import com.fensaren.print_template.template_mob.model.AdditionCostModel
import com.fensaren.print_template.template_mob.model.DisheModel
import com.fensaren.print_template.template_mob.model.ExtraNeedingModel
import com.fensaren.print_template.template_mob.model.TemplateDataModel
import com.fensaren.print_template.template_mob.model.TemplatePayInfo
import kotlinx.coroutines.flow.MutableSharedFlow
import com.fensaren.project_common.utils.PriceFormatter
import helper.CheckoutHelper
import kotlinx.coroutines.launch
import payment.payChannelFormatter
import printing.ReceiptPrinter

class CheckoutViewModel(
    private val shopRepository: ShopRepository,
    private val onlinePayRepository: OnlinePayRepository
) :
    PrinterBaseViewModel(),
    DefaultLifecycleObserver {

    var orderDetail: PhoneParentOrderDetailModel? = null

    lateinit var amountState: MutableState<Long>
    lateinit var remainingAmount: MutableState<Long>

    // Number of failed payment attempts
    var payFailCount: Long = 0

    lateinit var eventFlow: MutableSharedFlow<EventModel>

    lateinit var isAwaitingPayment: MutableState<Boolean>


    lateinit var payChannelList: SnapshotStateList<PhonePayChannelListModel>

    var isPartiallyApproved: Boolean = false

    var selectedPayType: String? = null

    var selectedPaymentMethod: String? = null

    val payStatusText = mutableStateOf("")

    val splitPaidAmount = mutableStateOf(0L)

    val splitPaymentStates = mutableStateListOf<MutableState<CheckoutSplitPaymentInfoModel>>()

    val payResultText = mutableStateOf("")

    val cardTypeState = mutableStateOf("")

    val isLoading = mutableStateOf(false)

    private val lazyHelper = lazy { CheckoutHelper() }

    var isFeeV2: Boolean = false

    fun selectPaymentMethod(activity: Activity, payType: String?, paymentMethod: String) {
        selectedPayType = payType
        selectedPaymentMethod = paymentMethod
        // Paying at the cashier skips both the failure limit and the partial-approval check.
        if (payType == "pay_at_cashier") {
            payAtCashier()
        } else if (payFailCount >= 3L) {
            ToastUtils.r(R.string.ecr_try_other_payment_method)
        } else {
            if (!isPartiallyApproved) {
                // Cleared before the new split is added, so the split paid below is the only
                // entry. If no channel matches paymentMethod, the list is still left empty.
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
            // Reached only while a partial approval is pending. No new split is started until it
            // clears.
            ToastUtils.r(R.string.ecr_partially_approved1)
        }
    }


    suspend fun preCheckoutRequest(): Result<PreCheckoutModel> {


        // Set on both the success path and the failure path, so the loading indicator can't stay
        // on after the request ends.
        isLoading.value = true

        val checkoutData = buildCheckoutData()

        val result = onlinePayRepository.preCheckout(checkoutData)

        result.onSuccess {
            isLoading.value = false
        }

        result.onFailure { exception ->
            isLoading.value = false
            // Set before handlePayError runs, so anything it triggers sees the failed state.
            cardTypeState.value = "pay_fail"
            handlePayError(exception)
        }

        return result
    }


    var checkoutBillId: String? = null

    fun clearSplitPayments() {

        // The paid total and the split list are reset together so they never disagree.
        splitPaidAmount.value = 0L

        splitPaymentStates.clear()
    }


    fun printReceipt(orderId: String) {


        viewModelScope.launch() {


            val printerList = printerRepository.getPrinters("")


            // Configured printers fetch the receipt content per printer
            if (printerList.isNotEmpty()) {
                // With printers configured, each printer fetches its own content from the server.
                // Order detail is never loaded in that case.
                printerList
                    .forEach { printer ->
                        printerRepository.queryPrintContent(
                            shopId = getCurrentUser()?.shopId.orEmpty(),
                            docNo = orderId,
                            scene = if (payResultText.value == "pay_success") {
                                "checkout"
                            } else {
                                "customer_dine_in"
                            },
                            action = if (payResultText.value == "pay_success") {
                                "checkout"
                            } else {
                                "new_order_to_confirm"
                            },
                            printer = printer
                        )
                    }

                // Skips the local template print below, so a receipt prints only one way.
                return@launch
            }


            // The local template print is used only when no printer is configured.
            val result = orderRepository.fetchOrderDetail(
                orderId,
                getCurrentUser()?.shopId.orEmpty(),
                false

            )

            // On failure nothing is printed and no message is shown.
            result.onSuccess { result ->

                ReceiptPrinter.print(
                    getPrinter(),

                    TemplateDataModel(
                        result.fare.additional_costs?.map {

                            // Each line price is quantity × unit price before formatting. For
                            // example, 3 × 250 gives 750.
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
                            result.times.create_at,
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
                            // Payment lines appear only after a successful payment. Otherwise the
                            // receipt has no pay info.
                            TemplatePayInfo(
                                PriceFormatter.format(it.amount),
                                payChannelFormatter(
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


    val isFullyPaid = mutableStateOf(false)


    /**
     * Sends the newest split to the handler for its channel's method_enum. A channel that isn't
     * found, or an unknown method_enum, does nothing.
     */
    fun paySplitPayment(activity: Activity, isCard: Boolean = false) {
        // Reset on every attempt so a flag from an earlier split doesn't carry over into this one.
        isFullyPaid.value = false
        // Throws if splitPaymentStates is empty, so a split must be added before this is called.
        // The last entry is the one being paid.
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
                    selectPayChannel("rm", payChannelModel.method_enum, true)
                }

                "pax_si" -> {
                    startPaxStorePay(activity)
                }

                "terminal_wallet" -> {
                    selectPayChannel("rm", payChannelModel.method_enum)
                }

                "ecr" -> selectPayChannel("ghl", "ecr", true)


                "h2h", "quick_pay" -> {
                    startGhlEWalletPay(activity)
                }

                "pos" -> {
                    // Only the exact enum "2pos" goes to 2pos. Every other pos channel goes
                    // through dime.
                    if (payChannelModel.enum == "2pos") {
                        startOfflineWanPayV2("2pos", paymentForm = "pos")
                    } else {
                        startOfflineWanPayV2("dime", paymentForm = "pos")
                    }


                }

                "spin" -> {
                    startOfflineWanPayV2(
                        payChannel = "ipos_pays",
                        paymentForm = "spin"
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
            // With no orderDetail, this verifies an empty id.
            verifyOrderOf(
                orderDetail?.id.orEmpty()
            )
        }
    }

    fun updatePayable() {
        // Recalculates the payable from a fresh checkout request, replacing any amount shown
        // before.
        amountState.value = buildCheckoutRequest().calculate().payable
    }

    fun getLazyHelper(): CheckoutHelper {
        // The helper is created on the first call and reused after that.
        return lazyHelper.value
    }


}
