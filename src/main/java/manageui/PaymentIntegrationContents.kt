/*
 * Edits the payment platform and its terminal list through PaymentIntegrationViewModel, which
 * holds every value shown here. Choosing a platform, tapping a terminal and deleting one are
 * passed on as calls to it. The two text fields write straight into its terminalId and posId
 * state, and the button at the bottom calls save.
 */
package manageui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_manage.R
import com.fensaren.phone_manage.manage.view_model.PaymentIntegrationViewModel
import modifiers.appClickable
import theme.appBarActionColor
import theme.bodyTextStyle
import theme.infoTextStyle
import theme.tintColorRed
import topbar.closingTopBar
import widget.AppButton

/** The platform choice, its terminals (tap to edit, delete) and the form that adds or saves one. */
object PaymentIntegrationContents {
    /**
     * LaunchedEffect keyed on Unit calls load once when this content enters composition, not on
     * each recomposition.
     */
    fun content(): @Composable () -> Unit = {
        val viewModel = viewModel<PaymentIntegrationViewModel>()
        LaunchedEffect(Unit) { viewModel.load() }
        Scaffold(topBar = { closingTopBar(stringResource(R.string.entry_payment_integration)) }, backgroundColor = Color.White) {
            Column(Modifier.padding(it).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    // Lists the platform names in a row, the selected one in the action color and
                    // the rest in gray; a tap selects that name.
                    viewModel.platforms.forEach { name ->
                        val color = if (name == viewModel.platform.value) appBarActionColor() else Color.Gray
                        Text(name, style = bodyTextStyle.copy(color), modifier = Modifier.appClickable { viewModel.selectPlatform(name) })
                    }
                }
                // Weight 1 gives the list all the height left over after the fields and the
                // button, which keeps the form at the bottom.
                LazyColumn(Modifier.weight(1f)) {
                    items(viewModel.terminals) { item ->
                        Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                            // Shows terminal_id and pos_id through a format string; a tap passes
                            // that terminal to edit.
                            Text(
                                stringResource(R.string.manage_terminal_item, item.terminal_id, item.pos_id),
                                style = bodyTextStyle,
                                modifier = Modifier.appClickable { viewModel.edit(item) },
                            )
                            // Delete acts on a single tap with no confirmation; appClickable drops
                            // a second tap within 500 ms.
                            Text(
                                stringResource(R.string.manage_delete),
                                style = bodyTextStyle.copy(tintColorRed),
                                modifier = Modifier.appClickable { viewModel.delete(item) },
                            )
                        }
                    }
                }
                // Both fields are bound to view model state, so the view model holds their text
                // between recompositions.
                OutlinedTextField(
                    value = viewModel.terminalId.value, onValueChange = { viewModel.terminalId.value = it },
                    modifier = Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.manage_terminal_id)) }, singleLine = true,
                )
                OutlinedTextField(
                    value = viewModel.posId.value, onValueChange = { viewModel.posId.value = it },
                    modifier = Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.manage_pos_id)) }, singleLine = true,
                )
                // The error line appears only while failed is true.
                if (viewModel.failed.value) Text(stringResource(R.string.common_load_failed), style = infoTextStyle().copy(tintColorRed))
                // Adding and saving both call viewModel::save; only the label follows whether
                // editing is null.
                AppButton(
                    text = stringResource(if (viewModel.editing.value == null) R.string.manage_terminal_add else R.string.manage_save),
                    modifier = Modifier.fillMaxWidth(),
                    onClick = viewModel::save,
                )
            }
        }
    }
}
