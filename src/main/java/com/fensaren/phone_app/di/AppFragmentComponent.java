/*
 * Dagger subcomponent scoped to one fragment; it adds no modules of its own, so its bindings come
 * from the enclosing activity component, and each area's injector interfaces supply the inject
 * methods.
 */
package com.fensaren.phone_app.di;

import dagger.Subcomponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.internal.GeneratedComponent;

/** One per fragment: injects the fragments. */
@FragmentScoped
@Subcomponent
public interface AppFragmentComponent extends FragmentComponent, GeneratedComponent,
    DefaultViewModelFactories.FragmentEntryPoint,
    AppInjectors, TableInjectors, OrderInjectors, CheckoutInjectors, ReportInjectors, ManageInjectors, PrinterInjectors, ScanInjectors, CommonInjectors {

  /**
   * AppActivityComponent binds this Builder as Hilt's FragmentComponentBuilder.
   */
  @Subcomponent.Builder
  interface Builder extends FragmentComponentBuilder {}
}
