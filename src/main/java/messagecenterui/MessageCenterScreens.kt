/*
 * Shows MessageCenterViewModel's messages as settings rows, after switching on its load state.
 * Each row formats expire_at, read as epoch milliseconds, into a yyyy-MM-dd date and picks the
 * expired or active text from status.
 */
package messagecenterui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.TimeUtils
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_manage.R
import com.fensaren.phone_manage.message_center.MessageCenterViewModel
import manageui.SettingRow
import topbar.closingTopBar
import widget.EmptyView
import widget.LoadErrorView
import widget.LoadingView

/** The message list: one row per plan, with its end date or that it has ended. */
object MessageCenterScreens {
    val content: @Composable () -> Unit = {
        val viewModel = viewModel<MessageCenterViewModel>()
        Scaffold(topBar = { closingTopBar(stringResource(R.string.manage_message_center)) }, backgroundColor = Color.White) {
            // Shared by all four branches, so each view fills the area inside the top bar.
            val modifier = Modifier.fillMaxSize().padding(it)
            // Any state other than Loading, Empty or Error, including Completed and the idle
            // states, draws the list.
            when (viewModel.loadState.value) {
                LoadState.Loading -> LoadingView(modifier)
                LoadState.Empty -> EmptyView(modifier)
                LoadState.Error -> LoadErrorView(modifier)
                else -> LazyColumn(modifier) {
                    // A non-numeric expire_at such as abc gives an empty date, so the active text
                    // then shows no end date.
                    items(viewModel.messages) { item ->
                        val ends = item.expire_at.toLongOrNull()?.let { at -> TimeUtils.millis2String(at, "yyyy-MM-dd") }.orEmpty()
                        val text = if (item.status == "expired") stringResource(R.string.manage_plan_expired)
                        else stringResource(R.string.manage_plan_active_until, ends)
                        // These rows have no onClick, so they do nothing on tap.
                        SettingRow(item.version_name, text)
                    }
                }
            }
        }
    }
}
