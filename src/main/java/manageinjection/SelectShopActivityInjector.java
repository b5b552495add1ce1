package manageinjection;

import com.fensaren.phone_manage.manage.activity.SelectShopActivity;

/** Hilt entry point that injects SelectShopActivity. */
public interface SelectShopActivityInjector {
  void injectSelectShopActivity(SelectShopActivity target);
}
