/*
 * Application class that sets up the utility library and ARouter with its route table at start,
 * and lazily builds the single AppComponent that serves as the app's Hilt singleton component.
 */
package com.fensaren.phone_app;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.Utils;
import com.fensaren.phone_app.di.AppComponent;
import com.fensaren.phone_app.di.DaggerAppComponent;

import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import router.RouteTables;

/** The application: owns the Hilt singleton component and starts the router. */
public class PhoneApplication extends Application implements GeneratedComponentManager<Object> {
  /**
   * volatile makes the double-checked build below hand other threads a fully built component.
   */
  private volatile AppComponent component;

  @Override
  public void onCreate() {
    super.onCreate();
    Utils.init(this);
    ARouter.init(this);
    RouteTables.INSTANCE.register();
  }

  @Override
  public Object generatedComponent() {
    if (component == null) {
      synchronized (this) {
        if (component == null) {
          component = DaggerAppComponent.builder()
              .applicationContextModule(new ApplicationContextModule(this))
              .build();
        }
      }
    }
    return component;
  }
}
