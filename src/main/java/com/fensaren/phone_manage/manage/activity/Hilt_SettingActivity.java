/*
 * Connects this notification-aware activity to Hilt. The constructor adds a context-available
 * listener whose callback runs inject, which passes the activity to the settings injector just
 * once. generatedComponent resolves through a component manager created lazily under a lock. The
 * default ViewModel factory is replaced by Hilt's wrapper around the superclass factory.
 */
package com.fensaren.phone_manage.manage.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import manageinjection.SettingActivityInjector;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_SettingActivity extends GlobalNotificationActivity
    implements GeneratedComponentManagerHolder {
  /**
   * Volatile so the lock-free first read in componentManager is consistent with the locked write.
   */
  public volatile ActivityComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_SettingActivity() {
    super();
    // Injection needs a context, which does not exist yet, so it is deferred to the listener.
    registerContextListener();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt serves injected ViewModels and delegates any others to the inherited factory.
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
    // The outer check avoids locking after creation; the inner one, under the lock, ensures a
    // single manager.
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
      // Setting the flag first keeps any later call from injecting a second time.
      injected = true;
      ((SettingActivityInjector) generatedComponent()).injectSettingActivity(UnsafeCasts.unsafeCast(this));
    }
  }
}
