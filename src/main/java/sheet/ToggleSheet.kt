package sheet

import androidx.compose.material.ModalBottomSheetState

/** Closes the sheet when it is open, opens it otherwise. */
suspend fun toggleSheet(sheetState: ModalBottomSheetState) {
    if (sheetState.isVisible) sheetState.hide() else sheetState.show()
}
