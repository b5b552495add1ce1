/*
 * Wires Hilt injection into a BaseFragment subclass. On attach, initContext wraps the host context
 * once and inject hands this fragment to the component's injector once. getContext and
 * onGetLayoutInflater then expose that wrapper, so later lookups and inflated views resolve
 * through the fragment's component. The component manager is created lazily under a lock and
 * shared by generatedComponent and inject.
 */
package com.fensaren.phone_manage.call_service.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.ui.base.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_CallServiceFragment extends BaseFragment
    implements GeneratedComponentManagerHolder {
  /**
   * Read outside the lock in componentManager, so volatile ensures a thread that sees it non-null
   * also sees the fully built manager.
   */
  public volatile FragmentComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public ContextWrapper contextWrapper;

  public boolean contextReady;

  public boolean injected = false;

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public Context getContext() {
    // Before attach there is no host context and no ready flag, so null is returned; after detach
    // the same holds when contextReady is false, but when it is true the cached wrapper is still
    // returned although super.getContext() is null.
    if (super.getContext() == null && !contextReady) {
      return null;
    }
    initContext();
    return contextWrapper;
  }

  @Override
  @CallSuper
  @MainThread
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    final ContextWrapper contextWrapper = this.contextWrapper;
    // Make sure it's the same activity as the one injected from
    Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! "
        + "Hilt Fragments should not be retained."
    );

    initContext();
    inject();
  }

  @Override
  @CallSuper
  public void onAttach(Context context) {
    super.onAttach(context);

    // Both onAttach overloads may run for one attach; initContext and inject each skip their work
    // on a repeat call, so running both leaves one wrapper and one injection.
    initContext();
    inject();
  }

  public final FragmentComponentManager componentManager() {
    // The unsynchronized check skips the lock once the manager exists; the second check inside
    // stops two threads that both saw null from building two managers.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  public final void initContext() {
    // Built once and then reused; contextReady is fixed at the same moment from the host context's
    // flag.
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Cloning the inflater with the wrapper means views inflated by this fragment see the Hilt
    // context rather than the bare host context.
    return inflater
        .cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(
        this, super.getDefaultViewModelProviderFactory());
  }

  public void inject() {
    if (!injected) {
      // Set before injecting so a reentrant call during injection does not inject a second time.
      injected = true;
      ((callserviceinjection.CallServiceFragmentInjector) generatedComponent()).injectCallServiceFragment(UnsafeCasts.unsafeCast(this));
    }
  }
}
