// Stand-in for a PAX terminal driven through the PAX POSLink SDK (the "pax_si" pay method): it
// answers init with its serial number and a sale with an approval (auth code, reference, card),
// and declines amounts of 1,000.00 (100000 cents) or more as over the card's limit.
package pax

import android.app.Activity
import com.fensaren.data.pay.pax_si.exception.PaxException
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PaxStoreTerminal {
    data class Info(val sn: String)

    data class SaleResult(
        val responseCode: String, val requestTransactionAmount: Long, val cardType: String, val globalUid: String,
        val cardNo: String, val authCode: String, val hostReferenceNumber: String, val edcType: String, val entryMethod: String,
        val transactionTime: String, val terminalID: String, val requestTipAmount: Long,
    )

    private var address: String? = null
    private var sales = 0

    fun setAddress(ip: String, port: Int) { address = "$ip:$port" }

    fun init(activity: Activity): Result<Info> =
        address?.let { Result.success(Info("PAXSTORE-${it.substringAfter(':')}")) } ?: Result.failure(PaxException("CONNECT ERROR"))

    fun reconnect(activity: Activity) = Unit

    /** [transType] "01" is a sale. */
    fun sale(transType: String, paying: PaxEcrPayingModel): Result<SaleResult> {
        if (paying.amount >= PaxSiTerminal.DECLINE_FROM) return Result.failure(PaxException("DECLINED"))
        val n = ++sales
        return Result.success(SaleResult(
            "000000", paying.amount, "VISA", "G$n", "4111********1111", "AUTH$n", "REF$n", "CREDIT", "CHIP",
            SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date()), "T1", 0L,
        ))
    }
}
