package com.fensaren.phone_manage.call_service.activity;

/** Hilt entry point that injects CallServiceActivity. */
public interface CallServiceActivityInjector {
  void inject(CallServiceActivity target);
}
