/*
 * Base activity that runs Hilt field injection for its subclass. The constructor adds a listener
 * that calls inject once the activity's context is available during onCreate. inject gets the
 * activity component from a manager that is built lazily under a lock, casts it to this activity's
 * injector and injects only on the first call. The default view-model factory is wrapped so that
 * Hilt can supply view models.
 */
package com.fensaren.phone_report.setting.activity;

import reportsetting.EmailReportSettingComponent_GeneratedInjector;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_EmailReportSettingActivity extends GlobalNotificationActivity implements GeneratedComponentManager<Object> {
   /**
    * Volatile because getComponentManager reads it without the lock before double-checking inside.
    */
   public volatile ActivityComponentManager componentManager;
   public final Object componentManagerLock = new Object();
   public boolean injected = false;

   public Hilt_EmailReportSettingActivity() {
      // Adding the listener here ensures it is present when onCreate dispatches context
      // availability.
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
            Hilt_EmailReportSettingActivity.this.inject();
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
         // Marked before injecting, so any further call returns at once and fields are never
         // injected twice.
         this.injected = true;
         ((EmailReportSettingComponent_GeneratedInjector)this.generatedComponent()).injectEmailReportSettingActivity((EmailReportSettingActivity) UnsafeCasts.unsafeCast(this));
      }
   }
}
