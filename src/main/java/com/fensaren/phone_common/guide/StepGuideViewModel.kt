/*
 * Holds, as Compose states, the on-screen bounds of the menu, table and settings entries, so the
 * guide redraws whenever the main screen reports a new position.
 */
package com.fensaren.phone_common.guide

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Rect
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The new-user step guide of the main screen: where the entries it points at are on screen. */
@HiltViewModel
class StepGuideViewModel @Inject constructor() : ViewModel() {
    /**
     * There is one GuideTargets per view model, so every caller of guideTargets shares the same
     * states, each Rect.Zero until its setter runs.
     */
    private val targets = GuideTargets()

    fun guideTargets(): GuideTargets = targets

    class GuideTargets {
        val menuBounds = mutableStateOf(Rect.Zero)
        val tableBounds = mutableStateOf(Rect.Zero)
        val settingsBounds = mutableStateOf(Rect.Zero)

        fun setMenuBounds(bounds: Rect) {
            menuBounds.value = bounds
        }

        fun setTableBounds(bounds: Rect) {
            tableBounds.value = bounds
        }

        fun setSettingsBounds(bounds: Rect) {
            settingsBounds.value = bounds
        }
    }
}
