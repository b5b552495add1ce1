/*
 * Supplies a newly constructed CheckoutComponent each time it is invoked.
 */
package com.fensaren.phone_checkout.checkout.view_model

import component.CheckoutComponent

private object DefaultFactory : () -> CheckoutComponent {
  override fun invoke(): CheckoutComponent = CheckoutComponent()
}
