/*
 * Defines a mutable, Serializable customer record that can be passed whole and edited in place.
 */
package com.fensaren.data.crm.model

import java.io.Serializable

/**
 * Only name, shop_id and company_id are non-null and default to empty strings; all other fields
 * default to null.
 */
data class CustomerModel(
    var address: List<String>? = null,
    var associate_user_id: String? = null,
    var email: String? = null,
    var name: String = "",
    var avatar: String? = null,
    var phone: String? = null,
    var remark: String? = null,
    var shop_id: String = "",
    var tags: List<CustomerTagModel>? = null,
    var tag_ids: List<String>? = null,
    var user_id: String? = null,
    var company_id: String = "",
    var belong_to: Byte? = null
) : Serializable
