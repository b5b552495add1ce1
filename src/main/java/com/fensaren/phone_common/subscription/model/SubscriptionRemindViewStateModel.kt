package com.fensaren.phone_common.subscription.model

/** The reminder banner; [date] is its text, the plan and the days left. */
data class SubscriptionRemindViewStateModel(val date: String) {
    val tipsContent: String get() = date
}
