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
        enabled.value = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0
    }

    fun soundEnabled(): StateFlow<Boolean> = enabled
}
