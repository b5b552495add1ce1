package com.fensaren.phone_common.experience_mode.view_model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.fensaren.data.shop.model.ExperienceModeInfoModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.experience_mode.model.ExperienceModeGuideInfoCacheModel
import com.fensaren.phone_common.model.EventModel
import event.EventBus
import experience.ExperienceModeManager

/** What the experience (demo shop) view models share: the fetched experience info, leaving the demo, loading. */
abstract class ExperienceModeBaseViewModel(
    userRepository: UserRepository,
    private val shopRepository: ShopRepository,
) : ViewModel() {
    val loading = mutableStateOf(false)

    fun showLoading() {
        loading.value = true
    }

    fun hideLoading() {
        loading.value = false
    }

    /** The experience info last fetched; null before the first fetch and after leaving. */
    fun currentExperienceInfo(): ExperienceModeGuideInfoCacheModel? = cache

    /** Keeps the fetched info; the mode itself follows the backend's Open, Renewal and Off. */
    fun saveGuideInfo(info: ExperienceModeInfoModel) {
        cache = ExperienceModeGuideInfoCacheModel(
            info.experience_remain_time ?: 0L, info.experience_total_time ?: 0L, System.currentTimeMillis()
        )
    }

    /** Fetches and keeps the experience info; null when the fetch fails. */
    suspend fun loadExperienceInfo(): ExperienceModeInfoModel? =
        shopRepository.getExperienceModeInfo().getOrNull()?.also { saveGuideInfo(it) }

    /** The demo shop opens: the main screen reloads for it. */
    suspend fun openExperience() = EventBus.BUS.emit(EventModel("refresh_shop"))

    /** Leaves the demo shop: the main screen clears the experience state and reloads. */
    suspend fun exitExperience(info: ExperienceModeGuideInfoCacheModel?) {
        cache = null
        EventBus.BUS.emit(EventModel("experience_mode_exit", info))
    }

    /** Leaves once the time is up, closing the time-up prompt first. */
    suspend fun exitTimeout(info: ExperienceModeGuideInfoCacheModel?) {
        ExperienceModeManager.waitForTimeout()
        exitExperience(info)
    }

    private companion object {
        /** A state, so the pages drawn from it follow the fetched info. */
        var cache by mutableStateOf<ExperienceModeGuideInfoCacheModel?>(null)
    }
}
