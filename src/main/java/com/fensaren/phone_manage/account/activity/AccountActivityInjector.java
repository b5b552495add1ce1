package com.fensaren.phone_manage.account.activity;

/** Hilt entry point that injects AccountActivity. */
public interface AccountActivityInjector {
  void inject(AccountActivity target);
}
