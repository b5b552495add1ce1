package notification

import android.content.Context
import android.media.MediaPlayer

/** Plays the new-order sound; one player per screen, released with it. */
class NotificationPlayer(context: Context, soundResId: Int) {
    private val player: MediaPlayer? = MediaPlayer.create(context, soundResId)

    fun play() {
        player?.apply {
            seekTo(0)
            start()
        }
    }

    fun release() {
        player?.release()
    }
}
