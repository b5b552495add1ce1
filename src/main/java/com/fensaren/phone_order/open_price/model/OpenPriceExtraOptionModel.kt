package com.fensaren.phone_order.open_price.model

/** An extra of an open-price dish as its row lists it: name and price (cents). */
data class OpenPriceExtraOptionModel(val name: String, val price: Long)
