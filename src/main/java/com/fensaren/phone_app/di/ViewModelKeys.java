package com.fensaren.phone_app.di;

import app.viewmodel.names.ViewModelKeyResolver;
import app.viewmodel.names.WebSocketViewModelKeyResolver;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.internal.LazyClassKeyMap;
import dagger.multibindings.LazyClassKey;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The names of the view models that Hilt's factory creates (the key set Hilt would generate): those
 * each area binds, keyed by class name as Dagger's lazy class keys are.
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
    for (Class<?> module : new Class<?>[] {AppViewModels.class, TableViewModels.class, OrderViewModels.class,
        CheckoutViewModels.class, ReportViewModels.class, ManageViewModels.class, PrinterViewModels.class,
        ScanViewModels.class, CommonViewModels.class}) {
      for (Method binding : module.getDeclaredMethods()) {
        LazyClassKey key = binding.getAnnotation(LazyClassKey.class);
        if (key != null) {
          keys.put(key.value().getName(), true);
        }
      }
    }
    return LazyClassKeyMap.of(keys);
  }
}
