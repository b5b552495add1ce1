package mainorderinjectors;

import com.fensaren.phone_order.main_order.fragment.UnpaidOrderFragment;

/** Hilt entry point that injects UnpaidOrderFragment. */
public interface UnpaidOrderFragmentInjector {
  void injectUnpaidOrderFragment(UnpaidOrderFragment target);
}
