/*
 * When invoked, sets the pay result to "pay_fail", then hands the stored error to the view model's
 * default handling.
 */
package com.fensaren.phone_checkout.checkout.view_model

private class PayFailCallback(
  private val model: CheckoutViewModel,
  private val error: Throwable,
) : () -> Unit {
  override fun invoke() {
    model.getPayResultText().value = "pay_fail"
    model.handlePayErrorWithDefaults(error)
  }
}
