/*
 * Holds one extra cost's amount, total amount, name and optional tax, and is java.io Serializable.
 */
package com.fensaren.data.checkout.model

import com.fensaren.data.order.model.detail_v2.TaxModel
import java.io.Serializable

data class AdditionalCostsList(
    var amount: Long = 0,
    var total_amount: Long = 0,
    var name: String = "",
    val tax: TaxModel? = null
) : Serializable
