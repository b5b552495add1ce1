/*
 * Declares one method that takes a top-category statistics report activity for injection; the
 * interface has no other members and holds no state.
 */
package topcategory;

import com.fensaren.phone_report.top_category_statistics_report.activity.TopCategoryStatisticsReportActivity;

/** Hilt entry point that injects TopCategoryStatisticsReportActivity. */
public interface TopCategoryStatisticsComponent_GeneratedInjector {
  void injectTopCategoryStatisticsReportActivity(TopCategoryStatisticsReportActivity target);
}
