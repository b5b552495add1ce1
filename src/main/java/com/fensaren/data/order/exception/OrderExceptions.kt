package com.fensaren.data.order.exception

/** The order was paid already (code 12036). */
class AlreadyPaidException : Exception()

/** The order's amount doesn't match the backend's (code 12011). */
class OrderAmountErrorException : Exception()

/** The order's status doesn't allow the payment (code 12009). */
class OrderStatusAbnormalException : Exception()

/** The payment channel doesn't support the payment (code 21010). */
class NotSupportPaymentMethodException : Exception()

/** The payment failed; reason is the backend's or a local text. */
class PaymentFailedException(val reason: String?) : Exception(reason)

/** The backend would receive another amount than the one shown. */
class FeeDifferenceException(val backendReceiveAmount: Long) : Exception()

/** The cloud printer is offline (code 15006). */
class CloudPrinterOfflineException : Exception()

/** The shop has no cloud printer (code 27005). */
class CloudPrinterEmptyException : Exception()
