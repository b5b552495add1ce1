/*
 * Supplies dependency injection for SubscriptionActivity. The constructor adds a context-available
 * listener that calls inject. inject fetches the component through a lazily built
 * ActivityComponentManager, casts it to SubscriptionActivityInjector and fills the activity's
 * members on the first call only. The default view-model factory is replaced by Hilt's activity
 * factory around the superclass one.
 */
package com.fensaren.phone_common.subscription.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class Hilt_SubscriptionActivity extends BaseActivity implements GeneratedComponentManager<Object> {
  public volatile ActivityComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_SubscriptionActivity() {
    super();
    // Adding the listener at construction guarantees it is registered before the context-available
    // callback fires; injection waits for that callback.
    addContextListener();
  }

  public final ActivityComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        // Rechecked inside the lock so simultaneous first callers end up with one shared manager;
        // the volatile write publishes it safely to readers.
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
      // Marked before injecting, so repeated callbacks or calls inject once.
      injected = true;
      ((SubscriptionActivityInjector) generatedComponent()).inject((SubscriptionActivity) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Passes the superclass factory to Hilt's activity factory as its delegate.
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
