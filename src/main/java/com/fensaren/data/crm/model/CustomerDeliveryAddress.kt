/*
 * Serializable delivery address with contact details, location and notes; Java serialization also
 * needs any non-null location and saveCustomer to be Serializable.
 */
package com.fensaren.data.crm.model

import java.io.Serializable

data class CustomerDeliveryAddress(
    var user_id: String? = null, // 当前地址对应的用户ID
    var id: String? = "", // 当前地址的id
    var contact_name: String? = "", // 当前配送地址的姓名
    var contact_number: String? = "", // 当前配送地址的电话号码
    var is_default: Boolean? = false, // 当前配送地址是否属于默认地址
    var location: CustomerLocation? = null, // 当前地址的相关位置信息
    var notes: String? = "", // 当前地址的备注

    var name: String? = "",

    var mobile: String? = "", // 当前地址 对应的用户的电话号码

    val saveCustomer: CustomerModel? = null,

    var deleteDeliveryAddress: Boolean? = false, // 用于控制删除当前的配送地址

) : Serializable
