/*
 * A shared zero-argument action whose invocation does nothing at all.
 */
package com.fensaren.phone_checkout.checkout.view_model

private object NoOpAction : () -> Unit {
  override fun invoke() {}
}
