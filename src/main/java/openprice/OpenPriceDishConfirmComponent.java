package openprice;

import com.fensaren.phone_order.open_price.activity.OpenPriceDishConfirmActivity;

/** Hilt entry point that injects OpenPriceDishConfirmActivity. */
public interface OpenPriceDishConfirmComponent {
  void inject(OpenPriceDishConfirmActivity target);
}
