package com.fensaren.data.shop.model

/** The shop's trial ("experience") mode; times in milliseconds. */
data class ExperienceModeInfoModel(
    val experience_mode: Boolean? = null,
    val experience_remain_time: Long? = null,
    val experience_total_time: Long? = null,
)
