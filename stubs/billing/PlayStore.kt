// Stands in for the Google Play Store behind Play Billing (com.android.billingclient): the
// subscription plans it sells and its purchase flow. The store can't be reached here, so a
// purchase ends unpaid (BILLING_UNAVAILABLE) unless a test sets [PlayStore.paid].
package billing

import android.app.Activity
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/** A plan as the store lists it (ProductDetails' name and price). */
data class PlayProduct(val productId: String, val name: String, val priceAmountMicros: Long, val priceCurrencyCode: String, val formattedPrice: String)

object PlayStore {
    @Volatile
    var paid = false

    val products = listOf(
        PlayProduct("pos_basic_yearly", "Basic, 1 year", 99_000_000, "USD", "$99.00"),
        PlayProduct("pos_pro_yearly", "Professional, 1 year", 199_000_000, "USD", "$199.00"),
    )

    /** Buys [productId]; [listener] gets the purchase when paid, else BILLING_UNAVAILABLE and none. */
    fun launchBillingFlow(activity: Activity, productId: String, listener: PurchasesUpdatedListener) {
        fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()
        if (!paid) return listener.onPurchasesUpdated(result(BillingResponseCode.BILLING_UNAVAILABLE), null)
        val json = JSONObject().put("orderId", "GPA.${UUID.randomUUID()}").put("packageName", activity.packageName)
            .put("productIds", JSONArray().put(productId)).put("purchaseToken", UUID.randomUUID().toString())
            .put("purchaseState", 1).put("purchaseTime", System.currentTimeMillis())
        listener.onPurchasesUpdated(result(BillingResponseCode.OK), listOf(Purchase(json.toString(), "")))
    }
}
