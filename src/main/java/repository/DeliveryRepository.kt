package repository

import com.fensaren.data.delivery.common.constant.Platform

/** A delivery platform's repository. */
interface DeliveryRepository {
    fun getPlatform(): Platform
}
