package com.fensaren.phone_app.di;

/** The Hilt entry points that inject the checkout area's activities and fragments. */
public interface CheckoutInjectors {}
