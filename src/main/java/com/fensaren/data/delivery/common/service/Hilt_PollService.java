/*
 * Supplies dependency injection for PollService: onCreate calls inject, which gets the component
 * from a lazily built ServiceComponentManager, casts it to PollServiceInjector and fills the
 * service's members only on the first call.
 */
package com.fensaren.data.delivery.common.service;

import android.app.Service;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ServiceComponentManager;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class Hilt_PollService extends Service implements GeneratedComponentManager<Object> {
  public volatile ServiceComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public final ServiceComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        // Rechecked under the lock so that two threads which both saw null build only one manager;
        // the volatile field makes the stored manager visible to other threads.
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /** Creates the component manager; subclasses may override it to supply another one. */
  public ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  public void inject() {
    if (!injected) {
      // The flag is set before the injector runs, so a later or nested call returns at once.
      injected = true;
      ((PollServiceInjector) generatedComponent()).inject(
          (PollService) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  @CallSuper
  public void onCreate() {
    // Injection comes first so that members are already set when superclass or subclass onCreate
    // code reads them.
    inject();
    super.onCreate();
  }
}
