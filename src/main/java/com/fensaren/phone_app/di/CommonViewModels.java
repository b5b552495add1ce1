package com.fensaren.phone_app.di;

import androidx.lifecycle.ViewModel;
import com.fensaren.phone_common.guide.StepGuideViewModel;
import dagger.Binds;
import dagger.Module;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/** The common area's @HiltViewModel classes, bound into Hilt's view model map, and their names. */
@Module
public interface CommonViewModels {
  String[] NAMES = {"com.fensaren.phone_common.guide.StepGuideViewModel"};

  @Binds @IntoMap @LazyClassKey(StepGuideViewModel.class) @HiltViewModelMap
  ViewModel stepGuideViewModel(StepGuideViewModel viewModel);
}
