/*
 * Serializable latitude and longitude pair; both default to 0.0 rather than null.
 */
package com.fensaren.data.crm.model

import java.io.Serializable

data class CustomerCoordinate(
    var latitude: Double? = 0.0,
    var longitude: Double? = 0.0
) : Serializable
