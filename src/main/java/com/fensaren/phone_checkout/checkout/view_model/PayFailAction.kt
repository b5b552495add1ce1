/*
 * When invoked, sets the pay result text to "pay_fail" and passes the stored error to default
 * error handling.
 */
package com.fensaren.phone_checkout.checkout.view_model

private class PayFailAction(
  private val model: CheckoutViewModel,
  private val error: Throwable,
) : () -> Unit {
  override fun invoke() {
    model.getPayResultText().value = "pay_fail"
    model.handlePayErrorWithDefaults(error)
  }
}
