/*
 * Names the five order filter categories whose names prefix most FilterSubType entries.
 */
package com.fensaren.data.order.model

enum class FilterType {
    Type, PaymentMethod, Status, DeliveryStatus, DeliveryMethod,
}
