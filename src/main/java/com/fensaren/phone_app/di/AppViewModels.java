/*
 * Dagger module that puts the main and WebSocket view models into Hilt's view model map, keyed by
 * class.
 */
package com.fensaren.phone_app.di;

import androidx.lifecycle.ViewModel;
import com.fensaren.phone_app.main.view_model.MainViewModel;
import com.fensaren.phone_app.main.view_model.WebSocketViewModel;
import dagger.Binds;
import dagger.Module;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/** The app area's @HiltViewModel classes, bound into Hilt's view model map. */
@Module
public interface AppViewModels {
  @Binds @IntoMap @LazyClassKey(MainViewModel.class) @HiltViewModelMap
  ViewModel mainViewModel(MainViewModel viewModel);

  @Binds @IntoMap @LazyClassKey(WebSocketViewModel.class) @HiltViewModelMap
  ViewModel webSocketViewModel(WebSocketViewModel viewModel);
}
