package com.fensaren.phone_app.di;

import o7.TemporaryChargeActivityInjector;

/** The Hilt entry points that inject the checkout area's activities and fragments. */
public interface CheckoutInjectors extends TemporaryChargeActivityInjector {}
