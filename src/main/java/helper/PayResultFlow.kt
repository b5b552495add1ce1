package helper

import com.fensaren.data.checkout.repository.CheckoutRepository

/** The pay result source of one checkout, over its repository. */
class PayResultFlow(val checkoutRepository: CheckoutRepository)
