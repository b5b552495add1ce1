package com.fensaren.phone_common.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import bottomsheet.ModalSheetLayout
import com.fensaren.phone_manage.language.ui.page.LanguageChoosePage
import com.fensaren.phone_report.main_report.ui.page.TimeListSelectAction
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import picker.ImageSourceSheet

/** The kit's dialog and sheet as committed screens call them: their buttons reach the callers. */
@RunWith(RobolectricTestRunner::class)
class UiKitTest {
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    @Test
    fun languageDialogConfirmReachesThePage() {
        var chosen: String? = null
        activity.setContent { LanguageChoosePage(onLanguageConfirm = { chosen = it }) }
        click("Apply")
        click("Confirm")
        assertEquals("system", chosen)
    }

    @Test
    fun sheetOpenedByTheReportActionCarriesItsButtons() {
        val page = mutableStateOf("")
        var open: (() -> Unit)? = null
        var state: ModalBottomSheetState? = null
        var picked = ""
        activity.setContent {
            ModalSheetLayout(sheetContent = { _, _ ->
                ImageSourceSheet(onResetAndHide = { picked = "none" }, onFileChooser = { picked = "file" }, onCamera = {})
            }) { sheetState, scope ->
                state = sheetState
                open = TimeListSelectAction(page, scope, sheetState)
            }
        }
        settle()
        open!!()
        settle()
        assertTrue(state!!.isVisible)
        assertEquals("time_list", page.value)
        click("Choose a file")
        assertEquals("file", picked)
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun click(label: String) {
        settle()
        val windows = listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().map { it.window!!.decorView }
        val node = windows.flatMap { roots(it) }
            .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
            .first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    private fun roots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }
}
