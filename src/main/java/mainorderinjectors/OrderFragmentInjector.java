package mainorderinjectors;

import com.fensaren.phone_order.main_order.fragment.OrderFragment;

/** Hilt entry point that injects OrderFragment. */
public interface OrderFragmentInjector {
  void injectOrderFragment(OrderFragment target);
}
