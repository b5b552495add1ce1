package com.fensaren.phone_checkout.checkout.view_model

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.viewModelScope
import cache.CheckoutCache
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.checkout.model.CheckoutSplitAdditionalCostModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.shop.model.RoundingSettingModel
import com.fensaren.data.shop.model.SpecialDiscountSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.activity.CheckoutActivity
import com.fensaren.phone_common.printer.view_model.PrinterBaseViewModel
import kotlinx.coroutines.launch

class CheckoutViewModel(
    val checkoutRepository: CheckoutRepository,
    private val shopRepository: ShopRepository,
    private val cacheStore: CheckoutCache
) : PrinterBaseViewModel(), DefaultLifecycleObserver {

    var orderDetail: PhoneParentOrderDetailModel? = null

    var roundingSetting: RoundingSettingModel? = null

    var specialDiscountSettings: List<SpecialDiscountSettingModel>? = null

    var preCheckout: PreCheckoutModel? = null

    var discountRate = 0.0

    var isDiscounted = false

    var isSelectDivide = false

    var isDiscounted2 = false

    var extraInfo: String? = null

    val amountSyncState: MutableState<Long> = mutableLongStateOf(0L)
    val errorMessage2: MutableState<String> = mutableStateOf("")

    var additionalCosts: List<CheckoutSplitAdditionalCostModel> = emptyList()

    /**
     * Reading either lateinit state before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var discountState: MutableState<Long>

    lateinit var discountState2: MutableState<Long>

    // GHL 电子钱包支付：获取预结账信息后打开相机扫码
    fun startGhlEWalletPay(activity: Activity) {
        viewModelScope.launch {
            val result = fetchPreCheckoutOf(this@CheckoutViewModel)
            if (result.isSuccess) {
                val preCheckout = result.getOrThrow()
                payResultText.value = "scan_code"
                // preCheckout is stored before the camera opens. activity must be a
                // CheckoutActivity, or the cast throws ClassCastException.
                this@CheckoutViewModel.preCheckout = preCheckout
                (activity as CheckoutActivity).startCamera()
            }
        }
    }

    fun startOfflineWanPay(type: String, orderNo: String?, isPAX: Boolean) {
        viewModelScope.launch {
            fetchPreCheckoutOf(this@CheckoutViewModel)
                .onSuccess { preCheckout ->
                    this@CheckoutViewModel.preCheckout = preCheckout
                    if (!isPAX) {
                        // A missing user or shop id is sent as an empty string. first() throws
                        // NoSuchElementException if the device list is empty; otherwise the first
                        // device's id becomes the order number.
                        checkoutRepository.getPayDeviceList(getCurrentUser()?.shopId.orEmpty(), type, orderNo.orEmpty())
                            .onSuccess { payList ->
                                updateOrderNo(
                                    this@CheckoutViewModel,
                                    orderNo = payList.first().device_id
                                )
                            }
                    } else {
                        val config = shopRepository.getPaymentTerminalConfig(getCurrentUser()?.shopId.orEmpty())
                        // A null orderNo accepts any terminal method; otherwise the method must
                        // equal orderNo. On a match, the terminal's ip is passed as the order
                        // number.
                        if (config != null && config.platform == type && (orderNo == null || config.method == orderNo)) {
                            updateOrderNo(this@CheckoutViewModel, orderNo = config.ip)
                        } else {
                            ToastUtils.t(R.string.pax_device_abnormal_tips)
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
            // orderDetail must be set before this call, because the !! throws NullPointerException
            // when it is null.
            setOrderDetail(orderDetail!!)
            setSplitDishes(getSplitDishes())
            setDiscounted2(isDiscounted2)
            setDiscounted(isDiscounted)
            setDiscountRate(discountRate)
            setAdditionalCosts(additionalCosts)
            setUnpaidPackageFee(unpaidPackageFee = getUnpaidPackageFee())
            setTimeoutValue(getTimeoutValue())
        }
        // The same cacheStore instance is changed in place and returned, so each call overwrites
        // the values stored by the previous one.
        return cacheStore
    }

    val isLoading: MutableState<Boolean> = mutableStateOf(false)

    fun startOfflineWanPayV2(type: String, orderNo: String?) {
        viewModelScope.launch {
            val config = shopRepository.getPaymentTerminalConfig(getCurrentUser()?.shopId.orEmpty())
            // This is the same terminal check as the PAX branch of startOfflineWanPay, but no
            // pre-checkout is fetched first. On a mismatch it shows the tip and stops.
            if (config == null || config.platform != type || (orderNo != null && config.method != orderNo)) {
                ToastUtils.t(R.string.pax_device_abnormal_tips)
                return@launch
            }
            setPayChannelOf(this@CheckoutViewModel, channel = config.ip)
        }
    }

    val errorMessage3: MutableState<String> = mutableStateOf("")
}
