package com.fensaren.phone_app.di;

/** The Hilt entry points that inject the common area's activities and fragments. */
public interface CommonInjectors
    extends com.fensaren.phone_common.webview.activity.WebViewActivityInjector,
    com.fensaren.phone_common.subscription.activity.SubscriptionActivityInjector {}
