/*
 * Card issuer codes, serialized through IssuerAdapter; LEUMICARD uses 6, not 3.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.JsonAdapter

@JsonAdapter(IssuerAdapter::class)
enum class Issuer(val value: Int) {
    TOURIST(0),
    ISRACARD(1),
    CAL(2),
    LEUMICARD(6);
}
