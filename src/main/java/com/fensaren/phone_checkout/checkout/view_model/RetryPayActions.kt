package com.fensaren.phone_checkout.checkout.view_model

/** After a failed unlock of an order its terminal has no record of: the payment stays failed. */
internal class RetryPayUnlockFailedAction(private val model: CheckoutViewModel) : () -> Unit {
  override fun invoke() {
    model.getPayResultText().value = "pay_fail"
  }
}

/**
 * After the order is unlocked because its terminal has no record of the sale: a retried sale goes
 * back to choosing how to pay, a first one stays failed.
 */
internal class RetryPayUnlockedAction(private val isPaxRetry: Boolean, private val model: CheckoutViewModel) : () -> Unit {
  override fun invoke() {
    model.getPayResultText().value = if (isPaxRetry) "select_pay_type" else "pay_fail"
  }
}
