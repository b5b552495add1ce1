package com.fensaren.phone_common.ui.view

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

enum class ButtonSize(val height: Dp) { Medium(40.dp), Large(48.dp) }

/** Filled accent, or accent outline on white for the secondary choice. */
enum class ButtonStyle { Accent, OutlineAccent }

/** A dialog's buttons: confirm only, or cancel and confirm. */
enum class ButtonArrangement { Single, Double }

enum class StateTipsDialogType { Warning }
