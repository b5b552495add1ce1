/*
 * Dagger subcomponent scoped to one service, made through the Builder that AppComponent binds as
 * Hilt's ServiceComponentBuilder; PollServiceInjector gives it the poll service's inject method.
 */
package com.fensaren.phone_app.di;

import dagger.Subcomponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.internal.GeneratedComponent;
import com.fensaren.data.delivery.common.service.PollServiceInjector;

/** One per service: injects the services. */
@ServiceScoped
@Subcomponent
public interface AppServiceComponent extends ServiceComponent, GeneratedComponent, PollServiceInjector {

  @Subcomponent.Builder
  interface Builder extends ServiceComponentBuilder {}
}
