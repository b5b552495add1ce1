package shoporder;

import com.fensaren.phone_report.store_order_report.activity.ShopOrderReportActivity;

/** Hilt entry point that injects ShopOrderReportActivity. */
public interface ShopOrderReportComponent_GeneratedInjector {
  void injectShopOrderReportActivity(ShopOrderReportActivity target);
}
