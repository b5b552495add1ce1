package com.fensaren.phone_app.di;

import app.viewmodel.names.ViewModelKeyResolver;
import app.viewmodel.names.WebSocketViewModelKeyResolver;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.internal.LazyClassKeyMap;
import java.util.HashMap;
import java.util.Map;

/**
 * The names of the view models that Hilt's factory creates (the key set Hilt would generate),
 * keyed by class name as Dagger's lazy class keys are.
 */
@Module
public final class ViewModelKeys {
  private ViewModelKeys() {}

  @Provides
  @HiltViewModelMap.KeySet
  static Map<Class<?>, Boolean> viewModelKeys() {
    Map<String, Boolean> keys = new HashMap<>();
    keys.put(ViewModelKeyResolver.resolveViewModelKey(), true);
    keys.put(WebSocketViewModelKeyResolver.getWebSocketViewModelKey(), true);
    for (String[] names : new String[][] {AppViewModels.NAMES, TableViewModels.NAMES, OrderViewModels.NAMES,
        CheckoutViewModels.NAMES, ReportViewModels.NAMES, ManageViewModels.NAMES, PrinterViewModels.NAMES,
        ScanViewModels.NAMES, CommonViewModels.NAMES}) {
      for (String name : names) {
        keys.put(name, true);
      }
    }
    return LazyClassKeyMap.of(keys);
  }
}
