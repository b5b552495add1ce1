/*
 * Holds one receipt for the phone's own print template, mostly as text ready to print. Only
 * packageFee and serviceFee stay numeric (Long), and dishesTaxes keeps the order's TaxModel list.
 * Each dish nests its priced extra needings and its plain option names, and each pay info pairs an
 * amount with its channel.
 */
package com.fensaren.print_template.template_mob.model

import com.fensaren.data.order.model.detail_v2.TaxModel

/** A receipt printed from the phone's own template; amounts already formatted. */
data class TemplateDataModel(
    val additionCosts: ArrayList<AdditionCostModel>?,
    val dishes: ArrayList<DisheModel>?,
    val dishesTotal: String,
    val orderId: String,
    val createTime: String,
    val pickUpCode: String,
    val orderType: String,
    val printTime: String,
    val shopName: String,
    val tableNum: String?,
    val orderTotal: String,
    val source: String,
    val payInfos: ArrayList<TemplatePayInfo>?,
    val remark: String?,
    val packageFee: Long,
    val serviceFee: Long?,
    val dishesTaxes: List<TaxModel>?,
)

data class AdditionCostModel(val name: String, val price: String)

/**
 * quantity is a number while price is text; extraNeedings carry their own quantity and price, but
 * extraOptions are names only.
 */
data class DisheModel(
    val quantity: Int,
    val extraNeedings: ArrayList<ExtraNeedingModel>?,
    val extraOptions: ArrayList<String>?,
    val id: String,
    val name: String,
    val price: String,
    val remark: String?,
)

data class ExtraNeedingModel(val quantity: Int, val name: String, val price: String)

data class TemplatePayInfo(val amount: String, val payChannel: String)
