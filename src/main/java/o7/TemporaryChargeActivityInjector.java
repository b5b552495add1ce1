package o7;

import com.fensaren.phone_checkout.temporary_price.activity.TemporaryChargeActivity;

/** Hilt entry point that injects TemporaryChargeActivity. */
public interface TemporaryChargeActivityInjector {
  void inject(TemporaryChargeActivity target);
}
