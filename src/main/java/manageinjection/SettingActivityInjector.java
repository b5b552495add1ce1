package manageinjection;

import com.fensaren.phone_manage.manage.activity.SettingActivity;

/** Hilt entry point that injects SettingActivity. */
public interface SettingActivityInjector {
  void injectSettingActivity(SettingActivity target);
}
