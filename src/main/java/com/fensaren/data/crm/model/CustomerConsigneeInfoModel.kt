/*
 * Mutable consignee record; address defaults to null and text fields to empty strings.
 */
package com.fensaren.data.crm.model

data class CustomerConsigneeInfoModel(
    var address: CustomerLocation? = null,
    var consignee_name: String? = "",
    var phone_number: String? = "",
    var crm_user_id: String? = "",
)
