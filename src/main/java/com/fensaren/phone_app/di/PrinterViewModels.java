/*
 * Registers the printer area's three view models in Hilt's view model map under their classes.
 * ViewModelKeys takes their names from the @LazyClassKey on each method.
 */
package com.fensaren.phone_app.di;

import androidx.lifecycle.ViewModel;
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel;
import com.fensaren.phone_printer.bluetooth_printer.view_model.AutoPrintViewModel;
import com.fensaren.phone_printer.printer_type_list.view_model.PrinterTypeListViewModel;
import dagger.Binds;
import dagger.Module;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/** The printer area's @HiltViewModel classes, bound into Hilt's view model map. */
@Module
public interface PrinterViewModels {
  /**
   * The lazy key stores the class name, so this class is not loaded until the factory needs it.
   */
  @Binds @IntoMap @LazyClassKey(PrinterTypeListViewModel.class) @HiltViewModelMap
  ViewModel printerTypeListViewModel(PrinterTypeListViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(AddPrinterViewModel.class) @HiltViewModelMap
  ViewModel addPrinterViewModel(AddPrinterViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(AutoPrintViewModel.class) @HiltViewModelMap
  ViewModel autoPrintViewModel(AutoPrintViewModel viewModel);
}
