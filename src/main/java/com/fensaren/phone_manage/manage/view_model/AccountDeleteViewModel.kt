/*
 * Deletes the user's account through the user repository; on success it calls clearSession with
 * all three repositories, and on failure it clears the busy flag and shows a short failure toast.
 * The deleting flag is Compose state that the screen can observe while the request runs.
 */
package com.fensaren.phone_manage.manage.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_manage.R
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import session.clearSession

@HiltViewModel
class AccountDeleteViewModel @Inject constructor(
    private val loginRepository: LoginRepository,
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
) : ViewModel() {

    /**
     * Set to true when deletion starts and reset to false only on failure, so after a successful
     * deletion it stays true.
     */
    val deleting = mutableStateOf(false)

    fun deleteAccount() {
        // Set before the coroutine starts so the busy state is visible at once, before the request
        // suspends.
        deleting.value = true
        viewModelScope.launch {
            val result = userRepository.deleteAccount()
            if (result.isSuccess) {
                // Drop the local login data once the account is gone
                clearSession(
                    loginRepository = loginRepository,
                    userRepository = userRepository,
                    shopRepository = shopRepository,
                )
            } else {
                // Resetting the flag lets the user try the deletion again after a failed request.
                deleting.value = false
                ToastUtils.showShort(R.string.common_fail)
            }
        }
    }
}
