/*
 * Runs when the retry dialog is confirmed. It reports the error class with phase Confirm, then
 * re-queries the order's payment with noLoading set. isPayStatusRetry chooses
 * setPayStatusWithDefaults over updatePayStateWithDefaults.
 */
package com.fensaren.phone_checkout.checkout.view_model

import logging.ApiErrorLogger

internal class RetryPayErrorAction(
  private val error: Throwable,
  private val isPayStatusRetry: Boolean,
  private val model: CheckoutViewModel,
  private val orderId: String,
) : () -> Unit {
  override fun invoke() {
    ApiErrorLogger.logger.d(
      "Exception",
      params = mapOf(
        "func" to "handleRetryPayError",
        "phase" to "Confirm",
        "error" to error.javaClass.simpleName,
      ),
      report = true,
    )
    if (isPayStatusRetry) {
      model.setPayStatusWithDefaults(orderId = orderId, noLoading = true)
    } else {
      model.updatePayStateWithDefaults(orderId = orderId, noLoading = true)
    }
  }
}
