/*
 * Credit term codes, serialized through CreditTermsAdapter; the codes 1, 2, 3, 6 and 8 are not
 * contiguous.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.JsonAdapter

@JsonAdapter(CreditTermsAdapter::class)
enum class CreditTerms(val value: Int) {
    REGULAR(1),
    ISRACARD_VISA_MAOF_30(2),
    IMMIDIATE(3),
    CREDIT_FIXED(6),
    PAYMENTS(8)
}
