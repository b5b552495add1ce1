/*
 * Lays out the password change form as three masked single-line fields and a save button, all
 * bound to ModifyPasswordViewModel. Each field shows the view model's text state and sends
 * keystrokes back through its change callback. A field turns red and shows a message below it
 * while its error state is non-empty. The button's enabled flag comes from the view model, and
 * tapping it calls validate, which sets the errors the fields then show.
 */
package com.fensaren.phone_manage.account.activity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_manage.R
import com.fensaren.phone_manage.account.view_model.ModifyPasswordViewModel
import theme.tintColorRed
import theme.infoTextStyle
import topbar.closingTopBar
import widget.AppButton

/** Old, new and repeated password, each with the error the checks left; save runs the checks. */
@Composable
internal fun ModifyPasswordPage() {
    val viewModel = viewModel<ModifyPasswordViewModel>()
    Scaffold(topBar = { closingTopBar(stringResource(R.string.manage_modify_password)) }, backgroundColor = Color.White) {
        Column(Modifier.padding(it).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            PasswordField(R.string.manage_old_password, viewModel.oldPassword, viewModel.oldPasswordError, viewModel::onOldPasswordChanged)
            // The new-password field is paired with passwordError, while the other two use errors
            // named after their own fields.
            PasswordField(R.string.manage_new_password, viewModel.newPassword, viewModel.passwordError, viewModel::onNewPasswordChanged)
            PasswordField(R.string.manage_confirm_password, viewModel.confirmPassword, viewModel.confirmPasswordError, viewModel::onConfirmPasswordChanged)
            AppButton(
                text = stringResource(R.string.manage_save),
                modifier = Modifier.fillMaxWidth(),
                enabled = viewModel.submitEnabled.value,
                onClick = viewModel::validate,
            )
        }
    }
}

/**
 * The field reads text and error but never writes them. Only onChange feeds input back, so the
 * view model owns every value. An empty error string means no error: the outline stays normal and
 * no message is shown.
 */
@Composable
private fun PasswordField(label: Int, text: MutableState<String>, error: MutableState<String>, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = text.value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(label)) },
        isError = error.value.isNotEmpty(),
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        singleLine = true,
    )
    // The message is emitted straight into the caller's Column, so the 12dp spacing also falls
    // between a field and its message.
    if (error.value.isNotEmpty()) Text(error.value, style = infoTextStyle().copy(tintColorRed))
}
