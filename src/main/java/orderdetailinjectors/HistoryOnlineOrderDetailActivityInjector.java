/*
 * Lets the dependency graph fill the injected fields of a HistoryOnlineOrderDetailActivity passed
 * to its single method.
 */
package orderdetailinjectors;

import com.fensaren.phone_order.history_online_order_detail.activity.HistoryOnlineOrderDetailActivity;

/** Hilt entry point that injects HistoryOnlineOrderDetailActivity. */
public interface HistoryOnlineOrderDetailActivityInjector {
  void injectHistoryOnlineOrderDetailActivity(HistoryOnlineOrderDetailActivity target);
}
