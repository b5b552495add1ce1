/*
 * An id-and-name pair for a customer tag; both are optional, and the pair is Java-serializable.
 */
package com.fensaren.data.crm.model

import java.io.Serializable

data class CustomerTagModel(
    val id: String? = null,
    val name: String? = null,
) : Serializable
