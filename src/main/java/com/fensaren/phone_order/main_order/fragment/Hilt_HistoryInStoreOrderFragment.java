/*
 * Integrates the fragment with Hilt. On attach the fragment's base context is wrapped, then the
 * HistoryInStoreOrderFragment subclass is injected at most once from a lazily built component.
 * getContext returns the wrapper, and onGetLayoutInflater clones the inflater around a wrapper, so
 * lookups and inflation go through the fragment's component. super.onAttach has to run before
 * initContext, or there is no base context to wrap.
 */
package com.fensaren.phone_order.main_order.fragment;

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

import mainorderinjectors.HistoryInStoreOrderFragmentInjector;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_HistoryInStoreOrderFragment extends BaseFragment implements GeneratedComponentManagerHolder {
  /**
   * Created once by initContext and never reset here, so every later attach of this instance sees
   * the first wrapper.
   */
  public ContextWrapper componentContext;

  /**
   * Captured from the context-fix flag when the wrapper is made. When true, getContext still
   * returns the wrapper after the base context is gone.
   */
  public boolean baseContextAvailable;

  public volatile FragmentComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  /**
   * Shared by both onAttach overloads so injection runs only on the first call.
   */
  public boolean injected = false;

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public Context getContext() {
    // Not yet attached: both conditions are true and the result is null. After detach with the
    // flag set, the old wrapper is returned instead.
    if (super.getContext() == null && !baseContextAvailable) {
      return null;
    }
    initContext();
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(
        this, super.getDefaultViewModelProviderFactory());
  }

  @CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initContext();
    inject();
  }

  @CallSuper
  @MainThread
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Check if the ContextWrapper is the same as before.
    ContextWrapper wrappedContext = componentContext;
    // componentContext is kept across detach, so attaching this instance to another activity trips
    // this check.
    Preconditions.checkArgument(
        wrappedContext == null
            || FragmentComponentManager.findActivity(wrappedContext) == activity,
        "onAttach called multiple times with different Context! "
            + "Hilt Fragments should not be retained.");
    initContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  /**
   * Returns the component manager for this. This function is thread-safe.
   */
  public final FragmentComponentManager componentManager() {
    // Double-checked creation: no lock once the manager exists, and one manager even if two
    // threads race.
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
  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  // This method is not thread safe.
  public final void initContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      baseContextAvailable = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  public void inject() {
    if (!injected) {
      // Set before injecting so a re-entrant call exits; the cast requires the runtime class to be
      // HistoryInStoreOrderFragment.
      injected = true;
      ((HistoryInStoreOrderFragmentInjector) generatedComponent()).injectHistoryInStoreOrderFragment((HistoryInStoreOrderFragment) UnsafeCasts.unsafeCast(this));
    }
  }
}
