/*
 * Runs when the retry dialog is declined: it reports the error class with phase Cancel, then
 * reloads the view model's data.
 */
package com.fensaren.phone_checkout.checkout.view_model

import logging.ApiErrorLogger

internal class RetryPayCancelAction(
  private val error: Throwable,
  private val model: CheckoutViewModel,
) : () -> Unit {
  override fun invoke() {
    ApiErrorLogger.logger.d(
      "Exception",
      params = mapOf(
        "func" to "handleRetryPayError",
        "phase" to "Cancel",
        "error" to error.javaClass.simpleName,
      ),
      report = true,
    )
    model.reloadData()
  }
}
