package experience

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.fensaren.phone_common.experience_mode.model.ExperienceTimeoutModel
import com.fensaren.phone_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** Experience (demo shop) mode: whether it is on, its guide, and the time-up prompt. */
object ExperienceModeManager {
    private const val TIMEOUT = "timeout"

    /** A state, so the pages drawn from it follow it. */
    var active by mutableStateOf(false)

    @Volatile
    var guideId = ""
        private set

    private val timeouts = MutableSharedFlow<EventModel<ExperienceTimeoutModel>?>(extraBufferCapacity = 4)

    fun isExperienceActive() = active

    fun isExperienceMode() = active

    fun setGuideId(id: String) {
        guideId = id
    }

    fun timeoutEvents(): SharedFlow<EventModel<ExperienceTimeoutModel>?> = timeouts

    /** The time is (nearly) up: shows the prompt with the demo's time left. */
    suspend fun delayTimeout(timeLeftMillis: Long) =
        timeouts.emit(EventModel(TIMEOUT, ExperienceTimeoutModel(timeLeftMillis, true)))

    /** Back to waiting: hides the prompt. */
    suspend fun waitForTimeout() = timeouts.emit(EventModel(TIMEOUT, ExperienceTimeoutModel(0, false)))

    fun clear() {
        active = false
        guideId = ""
    }
}
