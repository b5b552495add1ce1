/*
 * Hooks this notification-aware activity into Hilt. The constructor registers a context-available
 * listener, and when the context arrives inject passes the activity to the account-delete injector
 * a single time. generatedComponent and inject share one component manager, built lazily under
 * componentManagerLock. ViewModels use a Hilt factory that delegates to the inherited one.
 */
package com.fensaren.phone_manage.manage.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_AccountDeleteActivity extends GlobalNotificationActivity
    implements GeneratedComponentManagerHolder {
  /**
   * Made volatile so the lock-free read in componentManager sees a fully constructed manager.
   */
  public volatile ActivityComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_AccountDeleteActivity() {
    super();
    // Only registers the listener; the actual injection waits until a context is available.
    registerContextListener();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the inherited factory, which still serves ViewModels that Hilt does not provide.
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
    // The unlocked check is the fast path after creation; the locked recheck prevents duplicate
    // managers on a concurrent first call.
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
      // Set before injecting, so later or reentrant calls return without injecting again.
      injected = true;
      ((manageinjection.AccountDeleteActivityInjector) generatedComponent()).injectAccountDeleteActivity(UnsafeCasts.unsafeCast(this));
    }
  }
}
