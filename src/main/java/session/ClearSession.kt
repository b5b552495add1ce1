package session

import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository

/**
 * Ends the session on this phone once the account is gone: the watchers are told first (while the
 * token is still set), then the stored user and the shop's cached settings are dropped.
 */
suspend fun clearSession(loginRepository: LoginRepository, userRepository: UserRepository, shopRepository: ShopRepository) {
    SessionManager.clear()
    userRepository.clearUserInfo()
    shopRepository.clearShopSettingCache()
}
