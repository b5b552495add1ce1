/*
 * Supplies dependency injection for AccountActivity. Construction registers a context-available
 * listener, and its callback calls inject. inject obtains the component from a lazily built
 * ActivityComponentManager, casts it to AccountActivityInjector and fills the activity's members
 * on the first call only. The default view-model factory is swapped for Hilt's activity factory
 * around the superclass one.
 */
package com.fensaren.phone_manage.account.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class Hilt_AccountActivity extends GlobalNotificationActivity implements GeneratedComponentManager<Object> {
  public volatile ActivityComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_AccountActivity() {
    super();
    // The listener has to be registered before the context-available callback is dispatched, so it
    // is added while constructing; injection itself waits for the callback.
    addContextListener();
  }

  public final ActivityComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        // A second null check under the lock keeps concurrent first callers from each creating a
        // manager; the volatile field publishes the one that is built.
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
      // The flag is set before injecting, so repeated context callbacks or direct calls inject
      // once.
      injected = true;
      ((AccountActivityInjector) generatedComponent()).inject((AccountActivity) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hands the superclass factory to Hilt's activity factory as the delegate it wraps.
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
