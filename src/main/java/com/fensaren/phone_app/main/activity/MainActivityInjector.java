package com.fensaren.phone_app.main.activity;

/** Hilt entry point that injects MainActivity. */
public interface MainActivityInjector {
  void inject(MainActivity target);
}
