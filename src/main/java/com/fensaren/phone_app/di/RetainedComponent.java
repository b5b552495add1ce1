/*
 * A Dagger subcomponent scoped to one activity's retained lifetime. It carries Hilt's lifecycle
 * and SavedStateHandle modules plus Children. Children registers AppActivityComponent and
 * AppViewModelComponent as its subcomponents, so every activity component and view model component
 * created from one instance shares the same @ActivityRetainedScoped bindings. Hilt reaches the
 * child builders through the entry point interfaces this component extends.
 */
package com.fensaren.phone_app.di;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.internal.GeneratedComponent;

/** Lives as long as an activity across configuration changes; builds activities and view models. */
@ActivityRetainedScoped
@Subcomponent(modules = {
    HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
    HiltWrapper_ActivitySavedStateHandleModule.class,
    RetainedComponent.Children.class,
})
public interface RetainedComponent extends ActivityRetainedComponent, GeneratedComponent,
    ActivityComponentManager.ActivityComponentBuilderEntryPoint,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {

  // Hilt's component manager creates this component through the ActivityRetainedComponentBuilder
  // type, so the builder must extend it.
  @Subcomponent.Builder
  interface Builder extends ActivityRetainedComponentBuilder {}

  // Listing the two subcomponents makes Dagger generate their builders inside this component.
  @Module(subcomponents = {AppActivityComponent.class, AppViewModelComponent.class})
  interface Children {
    // Exposes the generated builders under Hilt's builder types, which ActivityComponentManager
    // and the view model factory request. Without these bindings, neither child could be created.
    @Binds
    ActivityComponentBuilder activityComponentBuilder(AppActivityComponent.Builder builder);

    @Binds
    ViewModelComponentBuilder viewModelComponentBuilder(AppViewModelComponent.Builder builder);
  }
}
