package com.fensaren.phone_app.di;

import androidx.lifecycle.ViewModel;
import com.fensaren.phone_scan.view_model.ScanViewModel;
import dagger.Binds;
import dagger.Module;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/** The scan area's @HiltViewModel classes, bound into Hilt's view model map. */
@Module
public interface ScanViewModels {
  @Binds @IntoMap @LazyClassKey(ScanViewModel.class) @HiltViewModelMap
  ViewModel scanViewModel(ScanViewModel viewModel);
}
