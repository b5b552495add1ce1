/*
 * Adds Hilt injection to this BaseActivity subclass. Registering a context-available listener in
 * the constructor makes inject run once the activity has a context, feeding this instance to the
 * language injector exactly once. A lazily built, lock-guarded component manager supplies the
 * component, and the default ViewModel factory is wrapped by Hilt's.
 */
package com.fensaren.phone_manage.language.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_LanguageActivity extends BaseActivity
    implements GeneratedComponentManagerHolder {
  /**
   * Volatile because componentManager reads it without holding the lock.
   */
  public volatile ActivityComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_LanguageActivity() {
    super();
    // Injecting here would be too early since no context is attached yet; the listener postpones
    // it until one is.
    registerContextListener();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's factory handles injected ViewModels and falls back to the inherited factory for the
    // rest.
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
    // Checked twice, outside and inside the lock, so the manager is created once even when several
    // threads ask first.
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
    // Marking injected before the call keeps a second context callback from repeating the
    // injection.
    if (!injected) {
      injected = true;
      ((languageinjection.LanguageActivityInjector) generatedComponent()).injectLanguageActivity(UnsafeCasts.unsafeCast(this));
    }
  }
}
