/*
 * Lists the choices within each order filter category, in blocks that each open with an All entry;
 * the last two delivery method entries break the DeliveryMethod prefix.
 */
package com.fensaren.data.order.model

enum class FilterSubType {
    TypeAll,
    TypeDineIn,
    TypeTakeAway,
    TypeDelivery,

    PaymentMethodAll,
    PaymentMethodCash,
    PaymentMethodOnline,

    StatusAll,
    StatusPaid,
    StatusCancelled,
    StatusRefunded,

    DeliveryStatusAll,
    DeliveryStatusCompleted,
    DeliveryStatusCancelled,
    DeliveryStatusToAccept,
    DeliveryStatusPreparing,
    DeliveryStatusReady,
    DeliveryStatusOutOfDelivery,

    DeliveryMethodAll,
    DeliveryMethodPlatform,
    DeliverySelfPickUp,
    SelfDeliveryMethod,
}
