/*
 * Provides one process-wide manager whose payment, refund, void, batch, query and
 * test-registration calls each report a not-supported error to the listener they are given,
 * without touching the activity or coroutine scope. getInstance creates the single instance on
 * first use and returns that same object afterwards. isSupported and isTransactionInProgress
 * always read false, and cleanup does nothing. Each operation calls onError exactly once and never
 * calls onSuccess.
 */
package com.fensaren.data.pay.dejavoo.tapToPay.manager

import android.app.Activity
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.shop.repository.ShopRepository
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * TapToPayManager – stub: Tap to Pay is not supported in this build,
 * every operation reports an error to its listener.
 */
class TapToPayManager private constructor(
    private val tpn: String,
    private val merchantCode: String,
    private val shopRepository: ShopRepository
) {

    companion object {

        @Volatile
        private var instance: TapToPayManager? = null

        const val ERROR_TIMEOUT = "Tap to Pay transaction timed out"
        const val ERROR_SESSION_EXPIRED = "Tap to Pay session expired"
        const val ERROR_IN_PROGRESS = "Tap to Pay transaction is in progress"
        const val ERROR_SSL = "Tap to Pay SSL secure connection issue"

        /**
         * Double-checked locking: once set, the first read returns without taking the lock, and
         * the second read inside synchronized stops two racing threads from each creating one. The
         * arguments matter only on the first call; a later call with a different tpn or
         * merchantCode still gets the first instance.
         */
        @JvmStatic
        fun getInstance(tpn: String, merchantCode: String, shopRepository: ShopRepository): TapToPayManager {
            return instance ?: synchronized(this) {
                instance ?: TapToPayManager(tpn, merchantCode, shopRepository).also { instance = it }
            }
        }

        /**
         * Always false, since no operation here ever starts a transaction.
         */
        val isTransactionInProgress: Boolean
            get() = false
    }

    val isSupported: Boolean
        get() = false

    /**
     * onSuccess is declared to throw IOException so Java implementations may throw it; no method
     * in this class ever calls it.
     */
    interface TransactionListener {
        @Throws(IOException::class)
        fun onSuccess(jsonObject: JSONObject?)
        fun onError(errorState: String?)
    }

    interface BatchListener {
        fun onSuccess(jsonObject: JSONObject?)
        fun onError(errorState: String?)
    }

    /**
     * Calls listener.onError on the caller's thread before returning; nothing is launched in
     * coroutineScope, and forceRefresh has no effect.
     */
    @Suppress("UNUSED_PARAMETER")
    fun registerDeviceForTest(activity: Activity, coroutineScope: CoroutineScope, forceRefresh: Boolean = false, listener: BatchListener) {
        listener.onError("Tap to Pay is not supported in this build")
    }

    /**
     * Whatever the amount, model, retry flag or customer details, the listener gets one onError
     * call, and nothing is charged.
     */
    @Suppress("UNUSED_PARAMETER")
    fun sale(
        activity: Activity,
        coroutineScope: CoroutineScope,
        amount: String,
        paxEcrPayingModel: PaxEcrPayingModel? = null,
        listener: TransactionListener,
        retry: Boolean = false,
        isPreAuth: Boolean? = false,
        customerEmail: String? = null,
        phoneNumber: String? = null,
        customerName: String? = null
    ) {
        listener.onError("Tap to Pay is not supported in this build")
    }

    @Suppress("UNUSED_PARAMETER")
    fun refund(
        activity: Activity,
        coroutineScope: CoroutineScope,
        amount: String,
        listener: TransactionListener,
        retry: Boolean = false,
        transactionUniqueIdForQuery: String? = null
    ) {
        listener.onError("Tap to Pay is not supported in this build")
    }

    /**
     * Holds nothing to release, and instance stays set afterwards.
     */
    fun cleanup() = Unit

    @Suppress("UNUSED_PARAMETER")
    fun showBatch(activity: Activity, coroutineScope: CoroutineScope, listener: BatchListener) {
        listener.onError("Tap to Pay is not supported in this build")
    }

    @Suppress("UNUSED_PARAMETER")
    fun voidTransaction(activity: Activity, coroutineScope: CoroutineScope, rrn: String, amount: String, listener: BatchListener) {
        listener.onError("Tap to Pay is not supported in this build")
    }

    @Suppress("UNUSED_PARAMETER")
    fun queryByUniqueId(activity: Activity, coroutineScope: CoroutineScope, uniqueId: String, listener: BatchListener) {
        listener.onError("Tap to Pay is not supported in this build")
    }

    @Suppress("UNUSED_PARAMETER")
    fun queryOpenBatchTransactions(activity: Activity, coroutineScope: CoroutineScope, listener: BatchListener) {
        listener.onError("Tap to Pay is not supported in this build")
    }

    @Suppress("UNUSED_PARAMETER")
    fun queryTxnDetailsByInvoice(activity: Activity, coroutineScope: CoroutineScope, invoiceNumber: String, listener: BatchListener) {
        listener.onError("Tap to Pay is not supported in this build")
    }
}
