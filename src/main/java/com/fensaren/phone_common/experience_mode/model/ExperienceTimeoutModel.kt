package com.fensaren.phone_common.experience_mode.model

/** The time-up prompt: whether to show it, and the demo's time left (totalTimeMillis). */
data class ExperienceTimeoutModel(val totalTimeMillis: Long, val isShow: Boolean)
