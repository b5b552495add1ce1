package com.fensaren.phone_app.di;

/** The Hilt entry points that inject the app area's activities and fragments. */
public interface AppInjectors extends com.fensaren.phone_app.main.activity.MainActivityInjector {}
