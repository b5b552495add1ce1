package ext

fun Boolean?.orFalse(): Boolean = this ?: false

fun Boolean?.isTrue(): Boolean = this == true

/** Whether an order's is_split_checkout flag is set. */
fun Boolean?.isSplitCheckout(): Boolean = isTrue()

@get:JvmName("isTrueValue")
val Boolean?.isTrue: Boolean get() = this == true
