package sound

import android.content.Context
import android.media.AudioManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Whether new orders and waiter calls play a sound: not while the music stream is muted. */
object SoundSettings {
    private val enabled = MutableStateFlow(true)

    fun initialize(context: Context) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        onVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
    }

    /** The music volume as the order tab's slider and the system's volume broadcast report it. */
    fun onVolume(volume: Int) {
        enabled.value = volume > 0
    }

    fun soundEnabled(): StateFlow<Boolean> = enabled
}
