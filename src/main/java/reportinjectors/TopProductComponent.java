/*
 * Declares the member-injection method that a Hilt component implements for the top product
 * statistics report activity.
 */
package reportinjectors;

import com.fensaren.phone_report.top_product_statistics_report.activity.TopProductStatisticsReportActivity;

/** Hilt entry point that injects TopProductStatisticsReportActivity. */
public interface TopProductComponent {
  void injectTopProductStatisticsReportActivity(TopProductStatisticsReportActivity target);
}
