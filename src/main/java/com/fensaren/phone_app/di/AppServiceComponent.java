package com.fensaren.phone_app.di;

import dagger.Subcomponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.internal.GeneratedComponent;

/** One per service: injects the services. */
@ServiceScoped
@Subcomponent
public interface AppServiceComponent extends ServiceComponent, GeneratedComponent {

  @Subcomponent.Builder
  interface Builder extends ServiceComponentBuilder {}
}
