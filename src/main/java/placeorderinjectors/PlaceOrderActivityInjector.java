package placeorderinjectors;

import com.fensaren.phone_order.place_order.activity.PlaceOrderActivity;

/** Hilt entry point that injects PlaceOrderActivity. */
public interface PlaceOrderActivityInjector {
  void injectPlaceOrderActivity(PlaceOrderActivity target);
}
