/*
 * Holds one pay channel entry: its name, open flag and optional enum strings.
 */
package com.fensaren.data.shop.model

data class PhonePayChannelListModel(
    val is_enum: Boolean = false, val is_open: Boolean, val name: String,
    val enum: String? = "", val method_enum: String? = ""
)
