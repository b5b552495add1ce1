/*
 * Builds the GoFood delivery integration screen on a DeliveryViewModel. The screen loads once when
 * it enters composition and then shows the connection state. When connected, it shows whether the
 * outlet is open, once that is known, with buttons that ask the view model to open or close it.
 * When not connected, it shows a code field with its error message and buttons to resend or check
 * the code. Each control only writes view model state or calls a view model method, and the screen
 * redraws from that state.
 */
package deliveryui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import com.fensaren.phone_manage.delivery_setting.view_model.DeliveryViewModel
import manageui.SettingRow
import theme.infoTextStyle
import theme.tintColorRed
import topbar.closingTopBar
import widget.AppButton

/** GoFood's state; connected: open or close the outlet; not connected: enter or resend the code. */
object DeliveryContents {
    fun content(): @Composable () -> Unit = {
        val viewModel = viewModel<DeliveryViewModel>()
        LaunchedEffect(Unit) { viewModel.load() }
        Scaffold(topBar = { closingTopBar(stringResource(R.string.entry_delivery_integration)) }, backgroundColor = Color.White) {
            // Applies the scaffold's inner padding first, so the content starts below the top bar.
            Column(Modifier.padding(it).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                val state = if (viewModel.connected.value) R.string.manage_connected else R.string.manage_not_connected
                SettingRow("GoFood", stringResource(state))
                if (viewModel.connected.value) {
                    // A null isOpen means the outlet state is not known yet, and no status line is
                    // drawn.
                    viewModel.isOpen.value?.let {
                        Text(stringResource(if (it) R.string.manage_outlet_open else R.string.manage_outlet_closed))
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        AppButton(stringResource(R.string.manage_open_outlet), Modifier.weight(1f)) { viewModel.changeShopStatus(true) }
                        AppButton(stringResource(R.string.manage_close_outlet), Modifier.weight(1f)) { viewModel.changeShopStatus(false) }
                    }
                } else {
                    // Edits write straight into the view model's code state. The field's error
                    // look and the message below both follow codeError.
                    OutlinedTextField(
                        value = viewModel.code.value, onValueChange = { viewModel.code.value = it },
                        modifier = Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.manage_validate_code)) },
                        isError = viewModel.codeError.value, singleLine = true,
                    )
                    if (viewModel.codeError.value) Text(stringResource(R.string.manage_validate_code_wrong), style = infoTextStyle().copy(tintColorRed))
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        AppButton(stringResource(R.string.manage_resend_code), Modifier.weight(1f)) { viewModel.resendCode() }
                        // Confirm hands the entered code to checkCode. Any error shown comes back
                        // through codeError, and the connected flag switches the screen's branch.
                        AppButton(stringResource(R.string.common_confirm), Modifier.weight(1f)) { viewModel.checkCode() }
                    }
                }
            }
        }
    }
}
