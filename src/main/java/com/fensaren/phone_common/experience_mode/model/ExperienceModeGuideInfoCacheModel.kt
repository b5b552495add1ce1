package com.fensaren.phone_common.experience_mode.model

/** The experience info last fetched (times in milliseconds) and when it was fetched. */
data class ExperienceModeGuideInfoCacheModel(
    val experience_remain_time: Long = 0,
    val experience_total_time: Long = 0,
    val cache_time: Long = 0,
) {
    /** The time left at [now]: the fetched time left less the time since the fetch, never below 0. */
    fun remainingTime(now: Long = System.currentTimeMillis()): Long =
        maxOf(0L, experience_remain_time - (now - cache_time))
}
