/*
 * Base activity that injects its subclass with Hilt. The constructor registers a context-available
 * listener, so inject runs during onCreate. inject gets the activity component from a manager that
 * is created once under a lock, casts it to this activity's injector and injects only the first
 * time. The wrapped default factory lets Hilt provide view models.
 */
package com.fensaren.phone_report.setting.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import reportsetting.ReportSettingComponent_GeneratedInjector;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ReportSettingActivity extends GlobalNotificationActivity implements GeneratedComponentManager<Object> {
   /**
    * Volatile so the double-checked locking in getComponentManager builds the manager only once
    * and publishes it safely.
    */
   public volatile ActivityComponentManager componentManager;
   public final Object componentManagerLock = new Object();
   public boolean injected = false;

   public Hilt_ReportSettingActivity() {
      // Registered at construction so the listener is in place before onCreate reports the
      // context; this is the only place injection is triggered.
      this.registerInjectListener();
   }

   @Override
   public final Object generatedComponent() {
      return this.getComponentManager().generatedComponent();
   }

   @Override
   public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
   }

   public final void registerInjectListener() {
      this.addOnContextAvailableListener(new OnContextAvailableListener() {
         @Override
         public void onContextAvailable(Context context) {
            Hilt_ReportSettingActivity.this.inject();
         }
      });
   }

   public final ActivityComponentManager getComponentManager() {
      if (this.componentManager == null) {
         synchronized (this.componentManagerLock) {
            if (this.componentManager == null) {
               this.componentManager = this.createComponentManager();
            }
         }
      }

      return this.componentManager;
   }

   public ActivityComponentManager createComponentManager() {
      return new ActivityComponentManager(this);
   }

   public void inject() {
      if (!this.injected) {
         // Set ahead of injection, so repeated callbacks, or a retry after an exception, inject
         // nothing.
         this.injected = true;
         ((ReportSettingComponent_GeneratedInjector)this.generatedComponent())
                 .injectReportSettingActivity((ReportSettingActivity) UnsafeCasts.unsafeCast(this));
      }
   }
}
