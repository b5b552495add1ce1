/*
 * Supplies dependency injection for CallServiceActivity. Its constructor adds a context-available
 * listener whose callback calls inject. inject takes the component from a lazily built
 * ActivityComponentManager, casts it to CallServiceActivityInjector and fills the activity's
 * members on the first call only. The default view-model factory is replaced by Hilt's activity
 * factory wrapping the superclass one.
 */
package com.fensaren.phone_manage.call_service.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class Hilt_CallServiceActivity extends GlobalNotificationActivity implements GeneratedComponentManager<Object> {
  public volatile ActivityComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_CallServiceActivity() {
    super();
    // The listener is added while constructing so that it is already registered when the
    // context-available callback is dispatched; injection happens in that callback rather than
    // here.
    addContextListener();
  }

  public final ActivityComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        // The second null test under the lock means racing first callers share a single manager;
        // the volatile field publishes it to other threads.
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /** Creates the component manager; subclasses may override it to supply another one. */
  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  public void inject() {
    if (!injected) {
      // Setting the flag before injecting turns any repeated callback or direct call into a no-op.
      injected = true;
      ((CallServiceActivityInjector) generatedComponent()).inject((CallServiceActivity) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the superclass factory as the delegate of Hilt's activity factory.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public final void addContextListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }
}
