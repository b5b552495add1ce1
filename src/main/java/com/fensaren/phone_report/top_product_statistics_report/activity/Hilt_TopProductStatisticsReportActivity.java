/*
 * Hilt wiring inherited by TopProductStatisticsReportActivity on top of
 * GlobalNotificationActivity. A listener registered in the constructor calls inject() once the
 * activity has a context, and inject() takes the component from a lazily created
 * ActivityComponentManager, casts it to TopProductComponent and injects this activity's members.
 * The same manager answers generatedComponent(), and the ViewModel factory override puts Hilt in
 * front of the inherited factory.
 */
package com.fensaren.phone_report.top_product_statistics_report.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import reportinjectors.TopProductComponent;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

public abstract class Hilt_TopProductStatisticsReportActivity extends GlobalNotificationActivity implements GeneratedComponentManagerHolder {
  public volatile ActivityComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  /**
   * Registering here, before any lifecycle callback, is what triggers injection; nothing else in
   * this class calls inject().
   */
  public Hilt_TopProductStatisticsReportActivity() {
    super();
    registerInjectionListener();
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public final void registerInjectionListener() {
    // Injection runs once the activity has a context.
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        Hilt_TopProductStatisticsReportActivity.this.inject();
      }
    });
  }

  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      // The second null check under the lock stops two threads that both saw null from each
      // building a manager.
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

  /**
   * The guard flag makes any repeat call a no-op.
   */
  public void inject() {
    if (!injected) {
      injected = true;
      ((TopProductComponent) generatedComponent()).injectTopProductStatisticsReportActivity((TopProductStatisticsReportActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
