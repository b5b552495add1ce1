package com.fensaren.phone_common.subscription.view_model

import android.app.Activity
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import billing.PlayProduct
import billing.PlayStore
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.shop.model.ShopVersionItemModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.subscription.model.SubscriptionOrderModel
import com.fensaren.data.subscription.repository.SubscriptionRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.R
import com.fensaren.phone_common.model.EventModel
import dagger.hilt.android.lifecycle.HiltViewModel
import event.EventBus
import javax.inject.Inject
import kotlinx.coroutines.launch

/** The subscription page: the shop's plan, the store's plans, and a store purchase reported to the backend. */
@HiltViewModel
class SubscriptionPageViewModel @Inject constructor(
    private val subscriptionRepository: SubscriptionRepository,
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
) : ViewModel() {
    /** The shop's subscription record; null until loaded. */
    val version = mutableStateOf<ShopVersionItemModel?>(null)

    val products: List<PlayProduct> get() = PlayStore.products

    /** The backend order of the purchase under way. */
    private var order: SubscriptionOrderModel? = null

    /** The store's answer: a purchase goes to the page as "subscription_event_google_pay_success". */
    private val purchasesListener = PurchasesUpdatedListener { result, purchases ->
        if (result.responseCode == BillingResponseCode.OK && !purchases.isNullOrEmpty()) {
            purchases.forEach { EventBus.BUS.tryEmit(EventModel("subscription_event_google_pay_success", it)) }
        } else {
            order = null
            ToastUtils.showShort(R.string.subscription_purchase_unfinished)
        }
    }

    fun loadData() {
        viewModelScope.launch {
            val user = userRepository.getUserInfo()?.user ?: return@launch
            version.value = shopRepository.getShopVersion(user.shopId, user.supplierId).getOrNull()
                ?.items?.firstOrNull { it.shop_id == user.shopId }
        }
    }

    /** Creates the backend order for [product], then buys it in the store. */
    fun purchase(activity: Activity, product: PlayProduct) {
        viewModelScope.launch {
            val user = userRepository.getUserInfo()?.user
            // The store's price is in micros; the backend takes cents.
            subscriptionRepository.onCreatePay(product.priceAmountMicros / 10_000, product.priceCurrencyCode, product.name, user)
                .onSuccess {
                    order = it
                    PlayStore.launchBillingFlow(activity, product.productId, purchasesListener)
                }
                .onFailure { ToastUtils.showShort(R.string.subscription_purchase_unfinished) }
        }
    }

    /** Reports the store's purchase of the order under way; the page then shows the new expiry. */
    fun onPurchaseSuccess(purchase: Purchase) {
        val current = order ?: return
        viewModelScope.launch {
            subscriptionRepository.onPaySuccess(current.payment_id, purchase.purchaseToken, current.order_id, purchase.products.firstOrNull())
                .onSuccess {
                    order = null
                    loadData()
                }
        }
    }
}
