/*
 * Serializable wrapper so a charge list travels as one intent extra.
 */
package com.fensaren.phone_checkout.temporary_price.model

import com.fensaren.data.checkout.model.AdditionalCharge
import java.io.Serializable

data class AdditionalCharges(
    val additionalCharges: List<AdditionalCharge>
): Serializable
