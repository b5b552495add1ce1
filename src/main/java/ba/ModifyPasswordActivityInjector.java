package ba;

import com.fensaren.phone_manage.account.activity.ModifyPasswordActivity;

/** Hilt entry point that injects ModifyPasswordActivity. */
public interface ModifyPasswordActivityInjector {
  void inject(ModifyPasswordActivity target);
}
