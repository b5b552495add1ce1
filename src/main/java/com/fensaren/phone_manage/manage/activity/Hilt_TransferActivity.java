/*
 * Equips this notification-aware activity with Hilt injection. A context-available listener
 * registered in the constructor triggers inject, which feeds the activity to the transfer injector
 * a single time. The component is obtained from a component manager built on first access under
 * componentManagerLock. ViewModels default to a Hilt factory that wraps the inherited one.
 */
package com.fensaren.phone_manage.manage.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import manageinjection.TransferActivityInjector;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_TransferActivity extends GlobalNotificationActivity
    implements GeneratedComponentManagerHolder {
  /**
   * Volatile because componentManager reads it before taking the lock.
   */
  public volatile ActivityComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_TransferActivity() {
    super();
    // The listener delays injection until the activity has a context, which it lacks during
    // construction.
    registerContextListener();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The superclass factory stays as the delegate for ViewModels not provided through Hilt.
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
    // Checked without and then with the lock, so concurrent first callers end up sharing one
    // manager.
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
      // Marked before injecting, so a second context callback or reentrant call does nothing.
      injected = true;
      ((TransferActivityInjector) generatedComponent()).injectTransferActivity(UnsafeCasts.unsafeCast(this));
    }
  }
}
