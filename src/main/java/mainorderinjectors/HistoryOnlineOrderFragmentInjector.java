package mainorderinjectors;

import com.fensaren.phone_order.main_order.fragment.HistoryOnlineOrderFragment;

/** Hilt entry point that injects HistoryOnlineOrderFragment. */
public interface HistoryOnlineOrderFragmentInjector {
  void injectHistoryOnlineOrderFragment(HistoryOnlineOrderFragment target);
}
