package ea;

import com.fensaren.phone_manage.call_service.activity.CallServiceActivity;

/** Hilt entry point that injects CallServiceActivity. */
public interface CallServiceActivityInjector {
  void inject(CallServiceActivity target);
}
