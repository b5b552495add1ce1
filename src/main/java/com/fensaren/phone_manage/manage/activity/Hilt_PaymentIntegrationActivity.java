/*
 * Brings Hilt injection to this notification-aware activity. A context-available listener added in
 * the constructor calls inject, which hands the activity to the payment-integration injector only
 * on its first run. The component comes from a component manager created on first use under a
 * lock. The default ViewModel factory is Hilt's wrapper around the superclass factory.
 */
package com.fensaren.phone_manage.manage.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import manageinjection.PaymentIntegrationActivityInjector;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_PaymentIntegrationActivity extends GlobalNotificationActivity
    implements GeneratedComponentManagerHolder {
  /**
   * Volatile so a thread seeing a non-null value in componentManager also sees its finished
   * construction.
   */
  public volatile ActivityComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_PaymentIntegrationActivity() {
    super();
    // The constructor runs before any context exists, so injection is postponed to the context
    // callback.
    registerContextListener();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Injected ViewModels come from Hilt; others are still created by the superclass factory
    // passed in here.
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
    // Double-checked locking: one check avoids the lock once created, the second, inside it,
    // guarantees a single manager.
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
      // Flipping the flag first makes the injection a one-time step even if inject is reached
      // again.
      injected = true;
      ((PaymentIntegrationActivityInjector) generatedComponent()).injectPaymentIntegrationActivity(UnsafeCasts.unsafeCast(this));
    }
  }
}
