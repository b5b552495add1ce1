package com.fensaren.phone_app.di;

/** The Hilt entry points that inject the common area's activities and fragments. */
public interface CommonInjectors extends t9.WebViewActivityInjector, d9.SubscriptionActivityInjector {}
