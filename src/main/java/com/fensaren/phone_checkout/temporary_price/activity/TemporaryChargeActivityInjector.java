package com.fensaren.phone_checkout.temporary_price.activity;

/** Hilt entry point that injects TemporaryChargeActivity. */
public interface TemporaryChargeActivityInjector {
  void inject(TemporaryChargeActivity target);
}
