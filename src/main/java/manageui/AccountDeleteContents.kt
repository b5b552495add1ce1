/*
 * Shows the account deletion notice with one button that only opens a confirmation dialog; the
 * deletion itself runs through AccountDeleteViewModel once the dialog is confirmed. Whether the
 * dialog is open lives in remembered local state, not in the view model, so it is lost whenever
 * this content leaves composition.
 */
package manageui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_manage.R
import com.fensaren.phone_manage.manage.view_model.AccountDeleteViewModel
import dialog.CommonDialog
import theme.bodyTextStyle
import topbar.closingTopBar
import widget.AppButton

/** What deleting the account means, and the button that deletes it after a confirmation. */
object AccountDeleteContents {
    /**
     * Each call returns a new lambda; the view model and the dialog state are resolved only when
     * that lambda is composed.
     */
    fun content(): @Composable () -> Unit = {
        val viewModel = viewModel<AccountDeleteViewModel>()
        val confirming = remember { mutableStateOf(false) }
        CommonDialog(
            visible = confirming.value,
            message = stringResource(R.string.manage_account_delete_confirm),
            onConfirm = { confirming.value = false; viewModel.deleteAccount() },
            onCancel = { confirming.value = false },
            onDismiss = { confirming.value = false },
        )
        Scaffold(topBar = { closingTopBar(stringResource(R.string.manage_account_delete)) }, backgroundColor = Color.White) {
            Column(Modifier.padding(it).padding(16.dp)) {
                Text(stringResource(R.string.manage_account_delete_tips), style = bodyTextStyle)
                // Disabled while deleting is true, so the dialog cannot be reopened during a
                // running deletion; a tap only sets confirming, and every way out of the dialog
                // clears it first.
                AppButton(
                    text = stringResource(R.string.manage_account_delete),
                    modifier = Modifier.fillMaxWidth().padding(top = 24.dp),
                    enabled = !viewModel.deleting.value,
                ) { confirming.value = true }
            }
        }
    }
}
