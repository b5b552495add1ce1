package d9;

import com.fensaren.phone_common.subscription.activity.SubscriptionActivity;

/** Hilt entry point that injects SubscriptionActivity. */
public interface SubscriptionActivityInjector {
  void inject(SubscriptionActivity target);
}
