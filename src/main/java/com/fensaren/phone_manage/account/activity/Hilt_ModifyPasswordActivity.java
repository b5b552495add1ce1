/*
 * Supplies dependency injection for ModifyPasswordActivity. The constructor registers a
 * context-available listener whose callback runs inject. inject casts the component from a lazily
 * built ActivityComponentManager to ModifyPasswordActivityInjector and fills the activity's
 * members once per instance. View models are created through Hilt's activity factory, which wraps
 * the superclass default factory.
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

public abstract class Hilt_ModifyPasswordActivity extends GlobalNotificationActivity implements GeneratedComponentManager<Object> {
  public volatile ActivityComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_ModifyPasswordActivity() {
    super();
    // Registering during construction ensures the listener is present when the activity later
    // dispatches its context-available callback; that callback, not the constructor, performs
    // injection.
    addContextListener();
  }

  public final ActivityComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        // Rechecked inside the lock so that two threads which both saw null produce a single
        // manager; volatile makes the assignment visible to all readers.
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
      // Flipped before the injector runs, so every later call returns without injecting.
      injected = true;
      ((ModifyPasswordActivityInjector) generatedComponent()).inject((ModifyPasswordActivity) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The superclass factory is passed to Hilt's activity factory as its delegate.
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
