package com.fensaren.phone_app.di;

import com.fensaren.phone_checkout.temporary_price.activity.TemporaryChargeActivityInjector;

/** The Hilt entry points that inject the checkout area's activities and fragments. */
public interface CheckoutInjectors extends TemporaryChargeActivityInjector {}
