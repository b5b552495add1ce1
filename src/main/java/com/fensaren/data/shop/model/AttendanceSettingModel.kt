package com.fensaren.data.shop.model

/** The shop's attendance setting; times are "HH:mm". */
data class AttendanceSettingModel(
    val enable: Boolean? = null,
    val time_setting: AttendanceTimeSettingModel? = null,
)

data class AttendanceTimeSettingModel(
    val start_time: String? = null,
    val end_time: String? = null,
)

/** A staff role of a shop. */
data class ShopRoleModel(
    val id: String = "",
    val name: String? = null,
)

/** A staff account of a shop. */
data class ShopAccountModel(
    val id: String = "",
    val name: String? = null,
    val role_id: String? = null,
)
