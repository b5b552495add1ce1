/*
 * Drives the experience-mode time-up prompt and its two choices. collectTimeoutEvent collects
 * ExperienceModeManager's timeout events in viewModelScope and sets remainingMinutes and
 * showTimeoutState from each "timeout" event. This continues until stopTimeout hides the prompt
 * and cancels that job. enterMyShop and renewal each run between the base class's showLoading and
 * hideLoading calls. renewal asks the shop repository to renew and, on success, has the manager
 * wait for the next timeout.
 */
package com.fensaren.phone_common.experience_mode.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import com.fensaren.phone_common.experience_mode.model.ExperienceTimeoutModel
import experience.ExperienceModeManager
import kotlinx.coroutines.Job
import javax.inject.Inject
import kotlinx.coroutines.launch
import navigation.ExperienceModeNavigator

@HiltViewModel
class ExperienceModeTimeoutViewModel @Inject constructor(
    userRepository: UserRepository,
    shopRepository: ShopRepository
) : ExperienceModeBaseViewModel(userRepository, shopRepository) {
    private val shopRepository: ShopRepository = shopRepository

    private var timeoutJob: Job? = null

    val showTimeoutState = mutableStateOf(false)
    var remainingMinutes = 0

    fun stopTimeout() {
        showTimeoutState.value = false
        timeoutJob?.cancel()
        timeoutJob = null
    }

    fun collectTimeoutEvent() {
        timeoutJob = viewModelScope.launch {
            ExperienceModeManager.timeoutEvents().collect { event ->
                if (event != null && event.event == "timeout") {
                    val data = event.data
                    if (data != null) {
                        val timeoutModel = data as ExperienceTimeoutModel
                        val time = timeoutModel.totalTimeMillis
                        // Whole minutes, rounded down: 150000 ms gives 150 s and then 2. This
                        // plain field is set before showTimeoutState, so code reacting to that
                        // state already sees the new minutes.
                        remainingMinutes = (time / 1000 / 60).toInt()
                        showTimeoutState.value = timeoutModel.isShow
                    }
                }
            }
        }
    }

    fun enterMyShop() {
        viewModelScope.launch {
            showLoading()
            // The prompt closes and experience mode is left (as the program's exit does) before
            // navigation, and loading stays visible until navigation is done.
            exitTimeout(currentExperienceInfo())
            ExperienceModeNavigator.navigateToMyShop()
            hideLoading()
        }
    }

    fun renewal() {
        viewModelScope.launch {
            showLoading()
            val result = shopRepository.requestAction("renewal")
            // On failure only loading is hidden, and the manager is not asked to wait again.
            if (result.isSuccess) {
                ExperienceModeManager.waitForTimeout()
            }
            hideLoading()
        }
    }
}
