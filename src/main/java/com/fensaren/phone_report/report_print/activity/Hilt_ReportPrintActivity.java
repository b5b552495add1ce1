/*
 * Base activity that injects its subclass through Hilt. A context-available listener added in the
 * constructor calls inject during onCreate. inject gets the activity component from a manager that
 * is created on first use under a lock, casts it to this activity's injector and runs it once.
 * View models requested here go through a factory that Hilt wraps around the default one.
 */
package com.fensaren.phone_report.report_print.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import reportprint.ReportPrintComponent_GeneratedInjector;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ReportPrintActivity extends GlobalNotificationActivity implements GeneratedComponentManager<Object> {
   /**
    * Volatile so the unlocked null check in getComponentManager never sees a half-built manager.
    */
   public volatile ActivityComponentManager componentManager;
   public final Object componentManagerLock = new Object();
   public boolean injected = false;

   public Hilt_ReportPrintActivity() {
      // Must run in the constructor, before onCreate reports the context; otherwise injection
      // would not happen.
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
            Hilt_ReportPrintActivity.this.inject();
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
         // Flag goes up before the call, so later context callbacks do nothing, even if this
         // injection throws.
         this.injected = true;
         ((ReportPrintComponent_GeneratedInjector)this.generatedComponent())
                 .injectReportPrintActivity((ReportPrintActivity) UnsafeCasts.unsafeCast(this));
      }
   }
}
