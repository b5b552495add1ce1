package com.fensaren.data.pay.pax_si.repository

import android.content.Context
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.pay.pax_si.model.PaxTpeParamsModel
import com.fensaren.data.pay.pax_si.model.PaxTransDetailsModel
import pax.PaxSiTerminal

/** The PAX SI terminal's data; the checkout keeps one while it pays on that terminal. */
class PaxSiRepository {
    private var link: PaxSiTerminal.Link? = null

    /** Opens the ECR link to the terminal at [ip]:[port]. */
    fun connect(ip: String, port: Int, context: Context) {
        link = PaxSiTerminal.connect(ip, port)
    }

    suspend fun queryTpeParams(): Result<PaxTpeParamsModel> = call { it.tpeParams() }

    /** Sends the sale of [paying] under its checkout record id; the terminal's transaction id on approval. */
    suspend fun sendTransaction(paying: PaxEcrPayingModel): Result<String> =
        call { it.sale(paying.checkoutRecordId, paying.amount) }

    suspend fun queryTransDetails(transactionId: String): Result<PaxTransDetailsModel> = call { it.details(transactionId) }

    private fun <T> call(block: (PaxSiTerminal.Link) -> T): Result<T> =
        link?.let { runCatching { block(it) } } ?: Result.failure(IllegalStateException("CONNECT ERROR"))
}
