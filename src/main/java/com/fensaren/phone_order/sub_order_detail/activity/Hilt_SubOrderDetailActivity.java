/*
 * Gives SubOrderDetailActivity, the type inject casts this to, its Hilt dependencies. A
 * context-available listener registered in the constructor triggers inject. Inject takes the
 * component from an ActivityComponentManager built once through double-checked locking and injects
 * the activity. View models come from a Hilt-aware factory layered over the default.
 */
package com.fensaren.phone_order.sub_order_detail.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;
import com.fensaren.phone_order.sub_order_detail.activity.SubOrderDetailActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import suborder.SubOrderDetailComponent;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class Hilt_SubOrderDetailActivity extends GlobalNotificationActivity implements GeneratedComponentManager<Object> {
  /**
   * Volatile pairs with the unlocked null check so that another thread never sees a partly built
   * manager.
   */
  public volatile ActivityComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_SubOrderDetailActivity() {
    // The listener must exist before the context is made available, so it is added during
    // construction.
    registerInjectListener();
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public final void registerInjectListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  public final ActivityComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          // Reached by at most one thread at a time, and only while no manager exists yet.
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
      // Marked true first, so a second call made while injection is running returns at once.
      injected = true;
      ((SubOrderDetailComponent) generatedComponent()).inject((SubOrderDetailActivity) UnsafeCasts.unsafeCast(
          this));
    }
  }
}
