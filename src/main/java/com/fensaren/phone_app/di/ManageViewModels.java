package com.fensaren.phone_app.di;

import androidx.lifecycle.ViewModel;
import com.fensaren.phone_manage.call_service.view_model.CallServiceViewModel;
import dagger.Binds;
import dagger.Module;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/** The manage area's @HiltViewModel classes, bound into Hilt's view model map. */
@Module
public interface ManageViewModels {
  @Binds @IntoMap @LazyClassKey(CallServiceViewModel.class) @HiltViewModelMap
  ViewModel callServiceViewModel(CallServiceViewModel viewModel);
}
