/*
 * Declares the member-injection method that a Hilt component implements for the product detail
 * statistics report activity.
 */
package reportinjectors;

import com.fensaren.phone_report.top_product_statistics_report.activity.ProductDetailStatisticsReportActivity;

/** Hilt entry point that injects ProductDetailStatisticsReportActivity. */
public interface ProductDetailComponent {
  void injectProductDetailStatisticsReportActivity(ProductDetailStatisticsReportActivity target);
}
