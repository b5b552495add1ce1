package mainorderinjectors;

import com.fensaren.phone_order.main_order.fragment.HistoryInStoreOrderFragment;

/** Hilt entry point that injects HistoryInStoreOrderFragment. */
public interface HistoryInStoreOrderFragmentInjector {
  void injectHistoryInStoreOrderFragment(HistoryInStoreOrderFragment target);
}
