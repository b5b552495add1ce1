package flavor

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf

/** What this build's flavour shows: the phone build has no tablet pay screen. */
object FlavorConfigService {
    val enableTabletPayScreenShow: State<Boolean> = mutableStateOf(false)
}
