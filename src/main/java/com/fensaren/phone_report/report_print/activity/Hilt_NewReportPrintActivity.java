/*
 * Base activity that connects its subclass to Hilt injection. The constructor registers a
 * listener, so inject runs when the activity reports its context available during onCreate. inject
 * gets the activity component through a lazily created, lock-guarded manager and casts it to the
 * injector for this activity. The view-model factory is wrapped so that Hilt can supply view
 * models.
 */
package com.fensaren.phone_report.report_print.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import reportprint.NewReportPrintComponent_GeneratedInjector;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_NewReportPrintActivity extends GlobalNotificationActivity implements GeneratedComponentManager<Object> {
   /**
    * Volatile for the double-checked locking in getComponentManager, so createComponentManager
    * runs at most once.
    */
   public volatile ActivityComponentManager componentManager;
   public final Object componentManagerLock = new Object();
   public boolean injected = false;

   public Hilt_NewReportPrintActivity() {
      // Registered in the constructor so the listener exists before onCreate signals the context;
      // a listener added later could miss that signal.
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
            Hilt_NewReportPrintActivity.this.inject();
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
         // Set before injecting, so a repeated callback or a failed injection never injects a
         // second time.
         this.injected = true;
         ((NewReportPrintComponent_GeneratedInjector)this.generatedComponent())
                 .injectNewReportPrintActivity((NewReportPrintActivity) UnsafeCasts.unsafeCast(this));
      }
   }
}
