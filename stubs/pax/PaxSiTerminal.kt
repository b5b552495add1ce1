// Stand-in for an Adyen-on-PAX SI card terminal reached over its ECR link (ip:port): it approves a
// sale with a transaction id and card details, and declines amounts of 1,000.00 (100000 cents) or
// more as over the card's limit. A sale resent with the same reference and amount answers the first result.
package pax

import com.fensaren.data.pay.pax_si.exception.AdyPaxResponseException
import com.fensaren.data.pay.pax_si.model.Brand
import com.fensaren.data.pay.pax_si.model.PaxTpeParamsModel
import com.fensaren.data.pay.pax_si.model.PaxTransDetailsModel
import java.util.Calendar

object PaxSiTerminal {
    const val DECLINE_FROM = 100_000L
    private val transactions = LinkedHashMap<String, PaxTransDetailsModel>()

    fun connect(ip: String, port: Int) = Link("PAXSI-$port")

    class Link(private val serial: String) {
        fun tpeParams() = PaxTpeParamsModel(serial)

        fun sale(reference: String, amount: Long): String = synchronized(transactions) {
            transactions.entries.firstOrNull { it.value.transPosId == reference && it.value.amount == amount }?.let { return it.key }
            if (amount >= DECLINE_FROM) throw AdyPaxResponseException("DECLINED", "Declined: over the card's limit")
            val id = "TPE${transactions.size + 1}"
            val now = Calendar.getInstance()
            transactions[id] = PaxTransDetailsModel(
                amount, listOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND)
                    .map { if (it == Calendar.MONTH) now.get(it) + 1 else now.get(it) },
                Brand.VISA, id, "4111********1111", "A${id.takeLast(5)}", "RRN$id", reference,
            )
            id
        }

        fun details(id: String) = synchronized(transactions) { transactions[id] } ?: throw AdyPaxResponseException("NOT_FOUND", "no transaction $id")
    }
}
