package ba;

import com.fensaren.phone_manage.account.activity.AccountActivity;

/** Hilt entry point that injects AccountActivity. */
public interface AccountActivityInjector {
  void inject(AccountActivity target);
}
