package shop

import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository

/** Reloads the cached settings and store code of [shopId], the shop the session has just switched to. */
suspend fun refreshShopInfo(shopId: String, userRepository: UserRepository, shopRepository: ShopRepository) {
    shopRepository.updateShopSettingCache(shopId)
    shopRepository.updateShopModuleSettingCache(shopId)
    val supplierId = userRepository.getUserInfo()?.user?.supplierId.orEmpty()
    shopRepository.getShopInfoById(shopId, supplierId).onSuccess { shopRepository.saveCurrentStoreCode(it) }
}
