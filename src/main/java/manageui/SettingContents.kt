/*
 * Lays out the settings screen from SettingViewModel's user, shop and version values; rows that
 * lead elsewhere open a route path, and the others only show a value. The trial mode row appears
 * only when ExperienceModeSettingViewModel has info and ExperienceModeManager is active.
 */
package manageui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.experience_mode.view_model.ExperienceModeSettingViewModel
import com.fensaren.phone_manage.R
import com.fensaren.phone_manage.manage.view_model.SettingViewModel
import experience.ExperienceModeManager
import navigation.Routes
import topbar.closingTopBar

/** The settings list: account, language, messages, customer service, trial mode, account deletion. */
object SettingContents {
    /**
     * Builds the route for a path and opens it at once, with no extras.
     */
    private fun open(path: String) = Routes.open(Routes.build(path))

    /**
     * Both view models come from the composition's owner; the trial info is read again on each
     * recomposition.
     */
    fun content(): @Composable () -> Unit = {
        val viewModel = viewModel<SettingViewModel>()
        val experience = viewModel<ExperienceModeSettingViewModel>().currentExperienceInfo()
        Scaffold(topBar = { closingTopBar(stringResource(R.string.manage_setting)) }, backgroundColor = Color.White) {
            Column(Modifier.padding(it)) {
                SettingRow(stringResource(R.string.manage_account), viewModel.userName.value) { open("/phone_manage/account") }
                // This row has no onClick, so it shows the shop name but a tap does nothing.
                SettingRow(stringResource(R.string.manage_select_shop), viewModel.shopName.value)
                SettingRow(stringResource(R.string.manage_language)) { open("/phone_manage/language") }
                SettingRow(stringResource(R.string.manage_message_center)) { open("/phone_manage/message_center") }
                SettingRow(stringResource(R.string.manage_customer_service)) { open("/phone_manage/transfer") }
                if (experience != null && ExperienceModeManager.active) {
                    // Divides by 60 000 to get whole minutes; with integer division, 150 000 shows
                    // as 2.
                    val minutes = experience.remainingTime() / 60_000
                    SettingRow(stringResource(R.string.manage_experience_mode), stringResource(R.string.manage_minutes_left, minutes))
                }
                SettingRow(stringResource(R.string.manage_account_delete)) { open("/phone_manage/account_delete") }
                SettingRow(stringResource(R.string.manage_version), viewModel.version.value)
            }
        }
    }
}
