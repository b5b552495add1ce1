/*
 * Places the table area's three view models in Hilt's view model map, keyed by class.
 * ViewModelKeys reads each method's @LazyClassKey here to list them in the factory's key set.
 */
package com.fensaren.phone_app.di;

import androidx.lifecycle.ViewModel;
import com.fensaren.phone_table.table.view_model.SearchTableViewModel;
import com.fensaren.phone_table.table.view_model.TableViewModel;
import com.fensaren.phone_table.table_detail.view_model.TableDetailViewModel;
import dagger.Binds;
import dagger.Module;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/** The table area's @HiltViewModel classes, bound into Hilt's view model map. */
@Module
public interface TableViewModels {
  /**
   * Dagger reports a duplicate key at build time if another module binds this class too.
   */
  @Binds @IntoMap @LazyClassKey(TableViewModel.class) @HiltViewModelMap
  ViewModel tableViewModel(TableViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(SearchTableViewModel.class) @HiltViewModelMap
  ViewModel searchTableViewModel(SearchTableViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(TableDetailViewModel.class) @HiltViewModelMap
  ViewModel tableDetailViewModel(TableDetailViewModel viewModel);
}
