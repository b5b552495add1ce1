package com.fensaren.data.report.model

/** Emails that get the daily ("every_day") or monthly ("every_month") report. */
data class EmailSendSettingModel(
    val emails: List<String>? = null,
    val is_turn_on: Boolean? = null,
    val type: String? = null,
)

data class MultiEmailSendSettingModel(
    val push_setting: List<EmailSendSettingModel>? = null,
    val language: String? = null,
    val shop_id: String = "",
)

/** Where a single report is emailed. */
data class ReportPushConfigModel(
    val email: String? = null,
)

/** A page of staff attendance. */
data class AttendanceListModel(
    val items: List<AttendanceListItemModel>? = null,
    val total: Int? = null,
)

data class AttendanceListItemModel(
    val staff_name: String? = null,
    val role_name: String? = null,
    val clock_in_at: Long? = null,
    val clock_out_at: Long? = null,
)
