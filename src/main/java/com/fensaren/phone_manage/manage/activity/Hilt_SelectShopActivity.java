/*
 * Supplies Hilt injection for this notification-aware activity. The constructor registers a
 * context-available listener, and once the context exists inject passes the activity to the
 * shop-selection injector, guarded so it happens once. One lazily created component manager,
 * guarded by componentManagerLock, backs generatedComponent. ViewModels default to a Hilt factory
 * over the inherited one.
 */
package com.fensaren.phone_manage.manage.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import manageinjection.SelectShopActivityInjector;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_SelectShopActivity extends GlobalNotificationActivity
    implements GeneratedComponentManagerHolder {
  /**
   * Volatile because it is read without the lock before any synchronization.
   */
  public volatile ActivityComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_SelectShopActivity() {
    super();
    // Registration only; the listener performs injection when a context is available, not during
    // construction.
    registerContextListener();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The inherited factory is kept as the fallback for ViewModels outside Hilt.
    return DefaultViewModelFactories.getActivityFactory(
        this, super.getDefaultViewModelProviderFactory());
  }

    public final void registerContextListener() {
    addOnContextAvailableListener(
        new OnContextAvailableListener() {
          @Override
          public void onContextAvailable(Context context) {
            inject();
          }
        });
    }

  public final ActivityComponentManager componentManager() {
    // Rechecked inside the lock so two threads reaching this first cannot each create a manager.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  public void inject() {
    if (!injected) {
      // The flag is set before the call so repeated or reentrant calls skip injection.
      injected = true;
      ((SelectShopActivityInjector) generatedComponent()).injectSelectShopActivity(UnsafeCasts.unsafeCast(this));
    }
  }
}
