package session

import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository

/** Signs out on the backend and forgets the user and the shop's cached settings here. */
suspend fun clearSession(loginRepository: LoginRepository, userRepository: UserRepository, shopRepository: ShopRepository) {
    loginRepository.logout()
    userRepository.clearUserInfo()
    shopRepository.clearShopSettingCache()
}
