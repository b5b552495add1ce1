package bottomsheet

import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.CoroutineScope
import theme.CardShape
import theme.ScrimColor

/**
 * A page with a modal bottom sheet over it; both slots get the sheet's state and a scope to open
 * or close it. The sheet opens fully, never half.
 */
@Composable
fun ModalSheetLayout(
    confirmStateChange: (ModalBottomSheetValue) -> Boolean = { true },
    sheetContent: @Composable (ModalBottomSheetState, CoroutineScope) -> Unit,
    content: @Composable (ModalBottomSheetState, CoroutineScope) -> Unit,
) {
    val state = rememberModalBottomSheetState(
        ModalBottomSheetValue.Hidden,
        confirmValueChange = confirmStateChange,
        skipHalfExpanded = true,
    )
    val scope = rememberCoroutineScope()
    ModalBottomSheetLayout(
        sheetContent = { sheetContent(state, scope) },
        sheetState = state,
        sheetShape = CardShape,
        scrimColor = ScrimColor,
    ) {
        content(state, scope)
    }
}

/** Opens the sheet; suspends until it is open. */
suspend fun ModalBottomSheetState.showSheet() = show()
