// Stand-in for the Stripe Terminal SDK with a paired card reader, and for Stripe telling the shop's
// backend of a payment (its webhook): a collected payment is approved with a PaymentIntent id and
// reported to <backend>/webhook/stripe; amounts of 1,000.00 (100000 cents) or more are declined by
// the reader as over the card's limit. A test initialises it and connects a reader, as the
// payment-integration screen would.
package helper

import android.app.Activity
import android.os.Handler
import android.os.Looper
import api.ApiEnvironment
import com.fensaren.data.checkout.model.ApplicationFeeInfoModel
import com.fensaren.data.checkout.model.StripeConnectionTokenModel
import com.google.gson.Gson
import com.stripe.stripeterminal.external.models.TerminalErrorCode
import com.stripe.stripeterminal.external.models.TerminalException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import pax.PaxSiTerminal
import java.util.UUID
import kotlin.concurrent.thread

object StripeTerminalManager {
    private var tokenProvider: (suspend () -> StripeConnectionTokenModel?)? = null
    private var reader: String? = null

    /** Terminal.initTerminal with the app's connection token provider (the backend's token). */
    fun initialize(provider: suspend () -> StripeConnectionTokenModel?) { tokenProvider = provider }

    fun connectReader(serialNumber: String) { reader = serialNumber }

    fun isInitialized() = tokenProvider != null

    fun isReaderConnected() = reader != null

    fun checkPermissions(activity: Activity) = true

    /** Wakes the reader before a payment. */
    fun prepare() = Unit

    suspend fun getConnectionToken(): StripeConnectionTokenModel? = tokenProvider?.invoke()

    /** The platform's fee on a destination charge: the rate of [amount] plus the fixed part. */
    fun calculateApplicationFee(info: ApplicationFeeInfoModel?, amount: Long): Long =
        Math.round(amount * (info?.rate ?: 0.0)) + (info?.fixed_amount ?: 0L)

    fun collectPayment(
        amount: Long, currency: String, paymentType: String?, connectedAccountId: String?, applicationFeeAmount: Long?,
        metadata: Map<String, String>, onSuccess: (String) -> Unit, onFailure: (Exception) -> Unit,
    ) {
        val main = Handler(Looper.getMainLooper())
        if (amount >= PaxSiTerminal.DECLINE_FROM) {
            main.post { onFailure(TerminalException(TerminalErrorCode.DECLINED_BY_READER, "Your card was declined.")) }
            return
        }
        val intentId = "pi_${UUID.randomUUID().toString().replace("-", "").take(24)}"
        thread {
            val event = mapOf("pre_checkout_record_id" to metadata["payment_id"], "amount" to amount, "currency" to currency, "payment_intent_id" to intentId)
            val request = Request.Builder().url(ApiEnvironment.baseUrl + "webhook/stripe")
                .post(Gson().toJson(event).toRequestBody("application/json".toMediaType())).build()
            val reported = runCatching { OkHttpClient().newCall(request).execute().use { it.isSuccessful } }.getOrDefault(false)
            main.post { if (reported) onSuccess(intentId) else onFailure(TerminalException(TerminalErrorCode.STRIPE_API_CONNECTION_ERROR, "Stripe unreachable")) }
        }
    }
}
