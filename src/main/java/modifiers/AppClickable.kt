package modifiers

import android.os.SystemClock
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

private const val REPEAT_WINDOW_MS = 500L

/** A click without ripple that ignores a repeat tap within half a second of the last one. */
fun Modifier.appClickable(onClick: () -> Unit): Modifier = composed {
    val lastClick = remember { longArrayOf(-1L) }
    clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
        val now = SystemClock.uptimeMillis()
        if (lastClick[0] < 0 || now - lastClick[0] >= REPEAT_WINDOW_MS) {
            lastClick[0] = now
            onClick()
        }
    }
}
