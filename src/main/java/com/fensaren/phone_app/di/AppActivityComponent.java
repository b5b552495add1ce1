/*
 * Dagger subcomponent scoped to one activity: it installs Hilt's activity bindings, the view model
 * key set and a builder binding for fragment components, and through the injector interfaces it
 * extends it offers an inject method for each area's activities and fragments.
 */
package com.fensaren.phone_app.di;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.internal.GeneratedComponent;

/** One per activity: injects the activities and builds their fragments' components. */
@ActivityScoped
@Subcomponent(modules = {
    HiltWrapper_ActivityModule.class,
    ViewModelKeys.class,
    AppActivityComponent.Children.class,
})
public interface AppActivityComponent extends ActivityComponent, GeneratedComponent,
    DefaultViewModelFactories.ActivityEntryPoint,
    HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
    FragmentComponentManager.FragmentComponentBuilderEntryPoint,
    AppInjectors, TableInjectors, OrderInjectors, CheckoutInjectors, ReportInjectors, ManageInjectors, PrinterInjectors, ScanInjectors, CommonInjectors {

  @Subcomponent.Builder
  interface Builder extends ActivityComponentBuilder {}

  @Module(subcomponents = AppFragmentComponent.class)
  interface Children {
    /**
     * Binding FragmentComponentBuilder to AppFragmentComponent.Builder makes a request for Hilt's
     * fragment builder yield this app's fragment component; FragmentComponentManager reaches it
     * through the entry point this component extends.
     */
    @Binds
    FragmentComponentBuilder fragmentComponentBuilder(AppFragmentComponent.Builder builder);
  }
}
