package com.fensaren.phone_common.subscription.model

/** The reminder dialog: type "remind" (days left) or "expired", its text and image. */
data class SubscriptionRemindDialogStateModel(
    val type: String,
    val data: String,
    val leftDays: Int = 0,
    val versionName: String = "",
    val imgUrl: String? = null,
)
