/*
 * Follows experience mode for the main screen through the ExperienceModeManager object, which the
 * timeout view model also uses. Server refreshes and OrderPin handlers set the manager's active
 * flag and then route the remaining time either to the time-up prompt or to waitForTimeout. Open
 * and exit handlers do nothing while the mode is inactive. Otherwise they run the base open or
 * exit call in viewModelScope and then record analytics.
 */
package com.fensaren.phone_common.experience_mode.view_model

import analytics.ExperienceModeAnalytics
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import com.fensaren.phone_common.experience_mode.model.ExperienceModeGuideInfoCacheModel
import experience.ExperienceModeManager
import javax.inject.Inject
import kotlinx.coroutines.launch
import time.TimeUtils as ExperienceTimeUtils

@HiltViewModel
class ExperienceModeViewModel @Inject constructor(
    userRepository: UserRepository,
    shopRepository: ShopRepository
) : ExperienceModeBaseViewModel(userRepository, shopRepository) {
    private val userRepository: UserRepository = userRepository
    private val shopRepository: ShopRepository = shopRepository

    // ui控制
    private val visible = mutableStateOf(false)

    private var guideId = ""

    private var guideInfo = mutableStateOf<ExperienceModeGuideInfoCacheModel?>(null)

    /**
     * ExperienceTimeUtils.isEmpty alone chooses the path. An accepted time sends the prompt event,
     * and any other time makes the manager wait in a new coroutine.
     */
    fun handleRemainingTime(remainingTime: Long) {
        if (ExperienceTimeUtils.isEmpty(remainingTime)) {
            sendEventShowTimeout()
        } else {
            viewModelScope.launch {
                ExperienceModeManager.waitForTimeout()
            }
        }
    }

    /**
     * Resets the guide id held by ExperienceModeManager and hides the local flag. It is also
     * called after a timeout exit and when the main screen leaves the mode.
     */
    fun dismissGuide() {
        ExperienceModeManager.setGuideId("")
        visible.value = false
    }

    /**
     * 事件：展示时间过期展示
     */
    fun sendEventShowTimeout() {
        viewModelScope.launch {
            val info = currentExperienceInfo()
            // With no cached info, the prompt shows no time left.
            ExperienceModeManager.delayTimeout(info?.remainingTime() ?: 0L)
        }
    }

    /**
     * 事件：退出体验
     */
    fun handleEventExit() {
        if (!ExperienceModeManager.isExperienceActive()) {
            return
        }
        // Without cached info nothing happens. Analytics are recorded only after exitExperience
        // returns.
        val experienceModeCacheModel = currentExperienceInfo()
        if (experienceModeCacheModel != null) {
            viewModelScope.launch {
                exitExperience(experienceModeCacheModel)
                // 体验模式行为数据
                ExperienceModeAnalytics.recordEvent()
            }
        }
    }

    /**
     * 事件：开始体验
     */
    fun handleEventOpen() {
        if (!ExperienceModeManager.isExperienceActive()) {
            return
        }
        viewModelScope.launch {
            openExperience()
            // 体验模式行为数据
            ExperienceModeAnalytics.recordEvent()
        }
    }

    /**
     * Runs in the caller's coroutine. A null info is passed on unchanged, and the guide closes
     * only after exitTimeout returns.
     */
    suspend fun handleEventTimeoutExit() {
        val info = currentExperienceInfo()
        exitTimeout(info)
        dismissGuide()
    }

    // 刷新体验模式相关数据
    fun refreshExperienceModeInfo() {
        viewModelScope.launch {
            val result = shopRepository.getExperienceModeInfo()
            if (result.isSuccess) {
                // The response is read only after isSuccess; a failed request changes no state.
                val response = result.getOrThrow()
                saveGuideInfo(response)
                // Only an explicit true activates; false or null deactivates, and a missing
                // remaining time counts as 0.
                ExperienceModeManager.active = response.experience_mode == true
                // 处理返回的过期时间
                handleRemainingTime(response.experience_remain_time ?: 0L)
            }
        }
    }

    /** OrderPin:Experience:Open: the demo shop opens with its time loaded. */
    fun onExperienceOpen() {
        viewModelScope.launch {
            // Stops when no info loads. active is set first because handleEventOpen returns at
            // once while the manager is inactive.
            val info = loadExperienceInfo() ?: return@launch
            ExperienceModeManager.active = info.experience_mode == true
            handleEventOpen()
            handleRemainingTime(info.experience_remain_time ?: 0L)
        }
    }

    /** OrderPin:Experience:Off: the demo's time has ended; the program leaves it. */
    fun onExperienceOff() = handleEventExit()

    /** OrderPin:Experience:BeforeExpired: the time-up prompt offers renewal before the end. */
    fun onBeforeExpired() = sendEventShowTimeout()

    /** OrderPin:Experience:Renewal: the time starts again. */
    fun onExperienceRenewal() = refreshExperienceModeInfo()

    /** After the main screen has left experience mode: the guide and the time-up prompt close. */
    fun exitExperienceMode() {
        dismissGuide()
        viewModelScope.launch { ExperienceModeManager.waitForTimeout() }
    }
}
