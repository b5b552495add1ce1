/*
 * Dagger subcomponent scoped to one view model: it gathers each area's view model module into the
 * map that HiltViewModelFactory reads through ViewModelFactoriesEntryPoint, so a @HiltViewModel
 * class must be bound in one of these modules to be found.
 */
package com.fensaren.phone_app.di;

import dagger.Subcomponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.internal.GeneratedComponent;

/** One per view model: creates the @HiltViewModel classes with their dependencies. */
@ViewModelScoped
@Subcomponent(modules = {
    HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
    AppViewModels.class,
    TableViewModels.class,
    OrderViewModels.class,
    CheckoutViewModels.class,
    ReportViewModels.class,
    ManageViewModels.class,
    PrinterViewModels.class,
    ScanViewModels.class,
    CommonViewModels.class,
})
public interface AppViewModelComponent extends ViewModelComponent, GeneratedComponent,
    HiltViewModelFactory.ViewModelFactoriesEntryPoint {

  // Extending ViewModelComponentBuilder gives this Builder the type Hilt's factory asks for.
  @Subcomponent.Builder
  interface Builder extends ViewModelComponentBuilder {}
}
