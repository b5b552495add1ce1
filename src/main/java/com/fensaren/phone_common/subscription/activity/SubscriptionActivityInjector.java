package com.fensaren.phone_common.subscription.activity;

/** Hilt entry point that injects SubscriptionActivity. */
public interface SubscriptionActivityInjector {
  void inject(SubscriptionActivity target);
}
