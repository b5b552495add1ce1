/*
 * Attaches the activity to Hilt. The constructor adds a context-available listener whose only job
 * is to inject the HistoryOnlineOrderDetailActivity subclass. The component used for that
 * injection comes from a manager built lazily on first request. getDefaultViewModelProviderFactory
 * wraps the superclass factory with Hilt's activity factory.
 */
package com.fensaren.phone_order.history_online_order_detail.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import orderdetailinjectors.HistoryOnlineOrderDetailActivityInjector;

public abstract class Hilt_HistoryOnlineOrderDetailActivity extends GlobalNotificationActivity
    implements GeneratedComponentManagerHolder {
  public volatile ActivityComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  /**
   * True once inject has started, after which further inject calls do nothing.
   */
  public boolean injected = false;

  public Hilt_HistoryOnlineOrderDetailActivity() {
    // Done in the constructor so injection is wired up before the activity's context is available
    // and before any subclass code can need injected members.
    registerContextListener();
  }


  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(
        this,
        super.getDefaultViewModelProviderFactory());
  }

  public final void registerContextListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  /**
   * Returns the component manager for this. This is a thread safe operation.
   */
  public final ActivityComponentManager componentManager() {
    // Checking before and after taking the lock keeps the common path lock-free while still
    // creating just one manager.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Creates the component manager. This method can be overridden to provide a custom component
   * manager.
   */
  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }


  public void inject() {
    if (!injected) {
      // Set ahead of the injector call so re-entry is a no-op; the cast depends on the runtime
      // class being HistoryOnlineOrderDetailActivity.
      injected = true;
      ((HistoryOnlineOrderDetailActivityInjector) generatedComponent()).injectHistoryOnlineOrderDetailActivity((HistoryOnlineOrderDetailActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
