package manageinjection;

import com.fensaren.phone_manage.manage.activity.AccountDeleteActivity;

/** Hilt entry point that injects AccountDeleteActivity. */
public interface AccountDeleteActivityInjector {
  void injectAccountDeleteActivity(AccountDeleteActivity target);
}
