/*
 * Holds one order id and verifies that order through the view model.
 */
package com.fensaren.phone_checkout.checkout.view_model

internal class OrderFetcher(
  private val model: CheckoutViewModel,
  private val orderId: String,
) {
  suspend fun fetch() {
    model.verifyOrderOf(orderId)
  }
}
