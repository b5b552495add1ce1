package o6;

import com.fensaren.phone_app.main.activity.MainActivity;

/** Hilt entry point that injects MainActivity. */
public interface MainActivityInjector {
  void inject(MainActivity target);
}
