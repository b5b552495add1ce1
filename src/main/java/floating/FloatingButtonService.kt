package floating

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The size of the floating entries at the bottom of the order tab. */
data class FloatingButtonSettings(val size: Dp)

object FloatingButtonService {
    val floatingButton = mutableStateOf(FloatingButtonSettings(82.dp))
}
