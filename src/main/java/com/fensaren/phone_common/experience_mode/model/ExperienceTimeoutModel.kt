package com.fensaren.phone_common.experience_mode.model

/** The demo's time is up: whether to show the prompt, and the demo's total time. */
data class ExperienceTimeoutModel(val totalTimeMillis: Long, val isShow: Boolean)
