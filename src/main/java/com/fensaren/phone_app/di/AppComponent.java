/*
 * Root Dagger component, scoped @Singleton: it combines the application context, network and API
 * modules and Hilt's fragment-context flag, and through Children binds Hilt's activity-retained
 * and service builders to this app's subcomponents. PhoneApplication builds it once and returns it
 * from generatedComponent, and the entry points it extends let Hilt internals and PollBinder pull
 * objects from it.
 */
package com.fensaren.phone_app.di;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponent;
import javax.inject.Singleton;
import polling.PollBinder;

/**
 * The singleton component that Hilt would generate for the application: it holds the app-wide
 * objects and builds the activity-retained and service components.
 */
@Singleton
@Component(modules = {
    ApplicationContextModule.class,
    NetworkModule.class,
    ApiModule.class,
    HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
    AppComponent.Children.class,
})
public interface AppComponent extends GeneratedComponent,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    ServiceComponentManager.ServiceComponentBuilderEntryPoint,
    FragmentGetContextFix.FragmentGetContextFixEntryPoint,
    PollBinder.PollEntryPoint {

  // Listing the subcomponents here lets Dagger provide their Builders, which the two @Binds below
  // expose under Hilt's builder types.
  @Module(subcomponents = {RetainedComponent.class, AppServiceComponent.class})
  interface Children {
    @Binds
    ActivityRetainedComponentBuilder retainedComponentBuilder(RetainedComponent.Builder builder);

    @Binds
    ServiceComponentBuilder serviceComponentBuilder(AppServiceComponent.Builder builder);
  }
}
