package confirmorderinjectors;

import com.fensaren.phone_order.confirm_order.activity.ConfirmOrderActivity;

/** Hilt entry point that injects ConfirmOrderActivity. */
public interface ConfirmOrderActivityInjector {
  void injectConfirmOrderActivity(ConfirmOrderActivity target);
}
