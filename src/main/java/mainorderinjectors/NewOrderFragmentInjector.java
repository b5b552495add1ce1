package mainorderinjectors;

import com.fensaren.phone_order.main_order.fragment.NewOrderFragment;

/** Hilt entry point that injects NewOrderFragment. */
public interface NewOrderFragmentInjector {
  void injectNewOrderFragment(NewOrderFragment target);
}
