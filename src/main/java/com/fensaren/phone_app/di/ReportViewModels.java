/*
 * Contributes the report area's view models to Hilt's view model map, one @Binds entry per class.
 * ViewModelKeys scans this interface by reflection for @LazyClassKey annotations to build the
 * factory's key set. A method here without that annotation would still be bound, but it would be
 * absent from the keys. Entries are independent of one another, and their order is not
 * significant.
 */
package com.fensaren.phone_app.di;

import androidx.lifecycle.ViewModel;
import com.fensaren.phone_report.email.view_model.ReportSendEmailViewModel;
import com.fensaren.phone_report.main_report.view_model.NewReportViewModel;
import com.fensaren.phone_report.report_print.view_model.NewReportPrintViewModel;
import com.fensaren.phone_report.report_print.view_model.ReportPrintViewModel;
import com.fensaren.phone_report.setting.view_model.EmailReportSettingViewModel;
import com.fensaren.phone_report.store_order_report.view_model.ShopOrderReportViewModel;
import com.fensaren.phone_report.top_category_statistics_report.view_model.TopCategoryStatisticsReportViewModel;
import com.fensaren.phone_report.top_product_statistics_report.view_model.ProductDetailStatisticsReportViewModel;
import com.fensaren.phone_report.top_product_statistics_report.view_model.TopProductStatisticsReportViewModel;
import dagger.Binds;
import dagger.Module;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/** The report area's @HiltViewModel classes, bound into Hilt's view model map. */
@Module
public interface ReportViewModels {
  @Binds @IntoMap @LazyClassKey(ReportSendEmailViewModel.class) @HiltViewModelMap
  ViewModel reportSendEmailViewModel(ReportSendEmailViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(EmailReportSettingViewModel.class) @HiltViewModelMap
  ViewModel emailReportSettingViewModel(EmailReportSettingViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(ShopOrderReportViewModel.class) @HiltViewModelMap
  ViewModel shopOrderReportViewModel(ShopOrderReportViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(ProductDetailStatisticsReportViewModel.class) @HiltViewModelMap
  ViewModel productDetailStatisticsReportViewModel(ProductDetailStatisticsReportViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(TopProductStatisticsReportViewModel.class) @HiltViewModelMap
  ViewModel topProductStatisticsReportViewModel(TopProductStatisticsReportViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(NewReportViewModel.class) @HiltViewModelMap
  ViewModel newReportViewModel(NewReportViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(TopCategoryStatisticsReportViewModel.class) @HiltViewModelMap
  ViewModel topCategoryStatisticsReportViewModel(TopCategoryStatisticsReportViewModel viewModel);

  /**
   * ReportPrintViewModel and NewReportPrintViewModel are separate keys, so each one is created and
   * stored on its own.
   */
  @Binds @IntoMap @LazyClassKey(ReportPrintViewModel.class) @HiltViewModelMap
  ViewModel reportPrintViewModel(ReportPrintViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(NewReportPrintViewModel.class) @HiltViewModelMap
  ViewModel newReportPrintViewModel(NewReportPrintViewModel viewModel);
}
