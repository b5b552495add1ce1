package mainorderinjectors;

import com.fensaren.phone_order.main_order.fragment.HistoryOrderFragment;

/** Hilt entry point that injects HistoryOrderFragment. */
public interface HistoryOrderFragmentInjector {
  void injectHistoryOrderFragment(HistoryOrderFragment target);
}
