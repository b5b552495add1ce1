package com.fensaren.phone_manage.account.activity;

/** Hilt entry point that injects ModifyPasswordActivity. */
public interface ModifyPasswordActivityInjector {
  void inject(ModifyPasswordActivity target);
}
