package kiosk

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.shop.model.KioskSettingModel
import preferences.SpUtils

/** The kiosk setting ShopRepository last cached; null when none is or it can't be read. */
object KioskSettingCache {
    fun currentSetting(): KioskSettingModel? = runCatching {
        SpUtils.getString(Utils.getApp(), "shop_cache_key_kiosk_setting", "").takeIf { it.isNotEmpty() }
            ?.let { GsonUtils.fromJson(it, KioskSettingModel::class.java) }
    }.getOrNull()

    fun getKioskSetting(): KioskSettingModel? = currentSetting()
}
