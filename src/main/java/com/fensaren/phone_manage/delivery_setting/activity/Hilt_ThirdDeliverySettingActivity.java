/*
 * Gives this activity Hilt injection. The constructor registers a context-available listener, and
 * when the context arrives inject passes the activity to its component's injector once. The
 * component manager is built lazily under componentManagerLock and reused by generatedComponent
 * and inject. ViewModels default to a Hilt factory wrapping the inherited one.
 */
package com.fensaren.phone_manage.delivery_setting.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import deliveryinjection.ThirdDeliverySettingActivityInjector;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ThirdDeliverySettingActivity extends GlobalNotificationActivity
    implements GeneratedComponentManagerHolder {
  /**
   * Volatile so the unlocked read in componentManager never sees a half-built manager.
   */
  public volatile ActivityComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_ThirdDeliverySettingActivity() {
    super();
    // No context exists while the constructor runs, so injection is deferred to the listener
    // instead of happening here.
    registerContextListener();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The superclass factory is passed in as the delegate for ViewModels that Hilt does not
    // provide.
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
    // First check avoids locking after creation; the second, under the lock, keeps concurrent
    // first callers from creating two managers.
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
      // The flag is set first, so a repeated context callback or a reentrant call still injects
      // only once.
      injected = true;
      ((ThirdDeliverySettingActivityInjector) generatedComponent()).injectThirdDeliverySettingActivity(UnsafeCasts.unsafeCast(this));
    }
  }
}
