package scaffold

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object AppScaffoldDefaults {
    /** An empty bottom bar that keeps the page clear of the system navigation bar. */
    fun bottomBar(): @Composable () -> Unit = { Spacer(Modifier.navigationBarsPadding()) }
}
