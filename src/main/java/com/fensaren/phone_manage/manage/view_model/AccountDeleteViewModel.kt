package com.fensaren.phone_manage.manage.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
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

    val deleting = mutableStateOf(false)

    /**
     * Local session data is cleared only after the server-side delete succeeds; a failed result
     * leaves the stored login as it was.
     */
    fun deleteAccount() {
        viewModelScope.launch {
            val result = userRepository.deleteAccount()
            if (result.isSuccess) {
                // Drop the local login data once the account is gone
                clearSession(
                    loginRepository = loginRepository,
                    userRepository = userRepository,
                    shopRepository = shopRepository,
                )
            }
        }
    }
}
