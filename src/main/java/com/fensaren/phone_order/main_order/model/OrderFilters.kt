/*
 * Maps the history drawer's filter categories and choices to the query keys, values and string
 * resources that FilterListViewModel uses. param and value together turn a selected choice into
 * one request entry. titleRes and nameRes label the drawer, and choices() decides which choices
 * each category offers. No when here has an else, so a new enum constant fails to compile until it
 * is mapped in each.
 */
package com.fensaren.phone_order.main_order.model

import com.fensaren.data.order.model.FilterSubType
import com.fensaren.data.order.model.FilterSubType.*
import com.fensaren.data.order.model.FilterType
import com.fensaren.phone_order.R

/** The query parameter each filter category sets on the order list. */
val FilterType.param: String
    get() = when (this) {
        // Read back through FilterType.valueOf on the group's value in applyFilter, then used as
        // the map key.
        FilterType.Type -> "order_type"
        FilterType.PaymentMethod -> "payment_method"
        FilterType.Status -> "status"
        FilterType.DeliveryStatus -> "delivery_status"
        FilterType.DeliveryMethod -> "delivery_method"
    }

val FilterType.titleRes: Int
    get() = when (this) {
        FilterType.Type -> R.string.order_filter_type
        FilterType.PaymentMethod -> R.string.order_filter_payment_method
        FilterType.Status -> R.string.order_filter_status
        FilterType.DeliveryStatus -> R.string.order_filter_delivery_status
        FilterType.DeliveryMethod -> R.string.order_filter_delivery_method
    }

/** The value a choice sends; null for a group's All, which sends nothing. */
val FilterSubType.value: String?
    get() = when (this) {
        TypeDineIn -> "in-store"
        TypeTakeAway -> "take-away"
        TypeDelivery -> "delivery"
        PaymentMethodCash -> "cash"
        PaymentMethodOnline -> "online"
        // Status values are upper case, like the status list the in-store view model sends itself.
        // A choice here goes under "status" and replaces that whole list, since filter params are
        // added last.
        StatusPaid -> "PAID"
        StatusCancelled -> "CANCELLED"
        StatusRefunded -> "REFUNDED"
        DeliveryStatusCompleted -> "completed"
        DeliveryStatusCancelled -> "cancelled"
        DeliveryStatusToAccept -> "to_accept"
        DeliveryStatusPreparing -> "preparing"
        DeliveryStatusReady -> "ready"
        DeliveryStatusOutOfDelivery -> "out_of_delivery"
        DeliveryMethodPlatform -> "platform_delivery"
        DeliverySelfPickUp -> "self_pick_up"
        SelfDeliveryMethod -> "self_delivery"
        // A null value makes applyFilter skip the group, so All adds no key at all rather than an
        // empty one.
        TypeAll, PaymentMethodAll, StatusAll, DeliveryStatusAll, DeliveryMethodAll -> null
    }

val FilterSubType.nameRes: Int
    get() = when (this) {
        // All five All choices share one label.
        TypeAll, PaymentMethodAll, StatusAll, DeliveryStatusAll, DeliveryMethodAll -> R.string.order_filter_all
        TypeDineIn -> R.string.order_type_dine_in
        TypeTakeAway -> R.string.order_type_take_away
        TypeDelivery -> R.string.order_type_delivery
        PaymentMethodCash -> R.string.order_filter_cash
        PaymentMethodOnline -> R.string.order_filter_online
        StatusPaid -> R.string.order_status_paid
        StatusCancelled -> R.string.order_status_cancelled
        StatusRefunded -> R.string.order_status_refunded
        DeliveryStatusCompleted -> R.string.order_status_completed
        // Shares its label with StatusCancelled, though it sends "cancelled" under
        // "delivery_status".
        DeliveryStatusCancelled -> R.string.order_status_cancelled
        DeliveryStatusToAccept -> R.string.order_status_to_accept
        DeliveryStatusPreparing -> R.string.order_status_preparing
        DeliveryStatusReady -> R.string.order_status_ready
        DeliveryStatusOutOfDelivery -> R.string.order_status_out_of_delivery
        DeliveryMethodPlatform -> R.string.order_delivery_platform
        DeliverySelfPickUp -> R.string.order_delivery_self_pick_up
        SelfDeliveryMethod -> R.string.order_delivery_self_delivery
    }

/** Each filter category with its choices, All first. */
fun FilterType.choices(): List<FilterSubType> = FilterSubType.entries.filter { it.name.startsWith(name) } + when (this) {
    // Choices are the enum entries whose name starts with the category name, in declaration order,
    // so All comes first only if it is declared first. DeliveryStatus gets its seven
    // DeliveryStatus entries, and Status does not pick these up because they start with
    // "Delivery". DeliverySelfPickUp and SelfDeliveryMethod lack the DeliveryMethod prefix, so
    // they are appended after DeliveryMethodAll and DeliveryMethodPlatform.
    FilterType.DeliveryMethod -> listOf(DeliverySelfPickUp, SelfDeliveryMethod)
    else -> emptyList()
}
