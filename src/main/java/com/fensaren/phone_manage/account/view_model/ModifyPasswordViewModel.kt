/*
 * Drives a password-change form: each field change stores the text and recomputes submitEnabled,
 * and validate writes per-field error messages, then calls the repository only when all three are
 * blank. Results flow back through shared state: success posts SAVE_SUCCESS on events, an
 * OldPasswordIncorrectException sets the old-password error, and any other failure shows a short
 * toast.
 */
package com.fensaren.phone_manage.account.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.user.exception.OldPasswordIncorrectException
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_manage.R
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
internal class ModifyPasswordViewModel @Inject constructor(
    private val repository: UserRepository
): ViewModel()  {
    companion object{
        const val SAVE_SUCCESS = "save_success"
    }

    val events = MutableStateFlow<EventModel<String>?>(null)

    val oldPassword = mutableStateOf("")
    val newPassword = mutableStateOf("")
    val confirmPassword = mutableStateOf("")

    val oldPasswordError = mutableStateOf("")
    val passwordError = mutableStateOf("")
    val confirmPasswordError = mutableStateOf("")

    val submitEnabled = mutableStateOf(false)

    fun onConfirmPasswordChanged(text: String) {
        confirmPassword.value = text
        updateSubmitEnabled()
    }

    fun onNewPasswordChanged(text: String) {
        newPassword.value = text
        updateSubmitEnabled()
    }

    fun onOldPasswordChanged(text: String) {
        oldPassword.value = text
        updateSubmitEnabled()
    }

    /**
     * Clears all errors first so messages from an earlier attempt neither linger nor block a new
     * submission.
     */
    fun validate() {
        oldPasswordError.value = ""
        passwordError.value = ""
        confirmPasswordError.value = ""

        if (oldPassword.value.isBlank()) {
            oldPasswordError.value = StringUtils.getString(R.string.manage_old_password_required)
        }

        // Only the first failing rule sets the message, e.g. blank reports required, while "abc"
        // (length 3) reports the minimum-length message.
        if (newPassword.value.isBlank()) {
            passwordError.value = StringUtils.getString(R.string.manage_password_required)
        } else if (newPassword.value.length < 6) {
            passwordError.value = StringUtils.getString(R.string.manage_enter_least_limit)
        }else if (newPassword.value.contains(" ")
            || newPassword.value.contains("'")
            || newPassword.value.contains("’")
            || newPassword.value.contains("‘")
            || newPassword.value.contains('"')
            || newPassword.value.contains("“")
            || newPassword.value.contains("”")
        ) {
            passwordError.value = StringUtils.getString(R.string.manage_exist_characters_tips)
        }

        if (confirmPassword.value.isBlank()) {
            confirmPasswordError.value = StringUtils.getString(R.string.manage_password_required)
        } else if (newPassword.value != confirmPassword.value) {
            confirmPasswordError.value = StringUtils.getString(R.string.manage_password_not_match)
        }

        // Submission is gated on the error messages rather than on submitEnabled, so the
        // repository is reached only when no rule failed.
        if (oldPasswordError.value.isBlank()
            && passwordError.value.isBlank()
            && confirmPasswordError.value.isBlank()
        ) {
            viewModelScope.launch {
                val result = repository.updatePassword(
                    oldPassword.value,
                    newPassword.value
                )
                result.onSuccess {
                    events.value = EventModel(SAVE_SUCCESS)
                }
                (result.exceptionOrNull() as? OldPasswordIncorrectException)?.run {
                    oldPasswordError.value =
                        StringUtils.getString(R.string.manage_old_password_incorrect)
                } ?: result.onFailure { ToastUtils.showShort(R.string.common_fail) }
            }
        }
    }

    /**
     * Looser than validate: new "123456" with confirm "654321" still enables submit, and the
     * mismatch surfaces only in validate.
     */
    fun updateSubmitEnabled() {
        submitEnabled.value = !oldPassword.value.isBlank() &&
                newPassword.value.length >= 6 &&
                confirmPassword.value.length >= 6
    }
}
