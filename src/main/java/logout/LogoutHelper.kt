package logout

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import kotlinx.coroutines.launch
import session.clearSession

/** Signing out from a screen, in the screen's view model scope. */
object LogoutHelper {
    fun logout(viewModel: ViewModel, loginRepository: LoginRepository, userRepository: UserRepository, shopRepository: ShopRepository) {
        viewModel.viewModelScope.launch { clearSession(loginRepository, userRepository, shopRepository) }
    }

    /** The session already ended on the backend: tells the user why and forgets it here. */
    fun logoutWithMessage(viewModel: ViewModel, userRepository: UserRepository, shopRepository: ShopRepository, message: String) {
        ToastUtils.showShort(message)
        viewModel.viewModelScope.launch {
            userRepository.clearUserInfo()
            shopRepository.clearShopSettingCache()
        }
    }
}
