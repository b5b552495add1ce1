/*
 * Base fragment that connects its subclass to Hilt injection. On attach it builds a context
 * wrapper bound to this fragment and then injects fields through the fragment component, once. The
 * same wrapper is returned from getContext and used to clone the layout inflater, so views
 * inflated here can reach the fragment's bindings. The component manager is created lazily behind
 * a lock and shared by generatedComponent and injection. Both onAttach overloads create the
 * wrapper before injecting.
 */
package com.fensaren.phone_report.main_report.fragment;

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
import mainreport.ReportFragmentComponent_GeneratedInjector;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ReportFragment extends BaseFragment implements GeneratedComponentManager<Object> {
   /**
    * Volatile so the unlocked first read in getComponentManager sees a fully built manager.
    */
   public volatile FragmentComponentManager componentManager;
   public final Object componentManagerLock = new Object();
   public ContextWrapper componentContext;
   public boolean usesHiltContext;
   /**
    * Both onAttach overloads call injectFragment; this flag lets only the first call inject.
    */
   public boolean injected = false;

   @Override
   public final Object generatedComponent() {
      return this.getComponentManager().generatedComponent();
   }

   @Override
   public Context getContext() {
      // Returns null only while there is no host context and the flag is false; otherwise it
      // returns the wrapper, creating it if needed, even when the host context is gone.
      if (super.getContext() == null && !this.usesHiltContext) {
         return null;
      } else {
         this.ensureContextWrapper();
         return this.componentContext;
      }
   }

   @Override
   public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
   }

   @Override
   @CallSuper
   public void onAttach(Context context) {
      super.onAttach(context);
      this.ensureContextWrapper();
      this.injectFragment();
   }

   @Override
   public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
      LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
      // Cloning over a wrapper of the inflater's own context lets views inflated for this fragment
      // see its component.
      return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
   }

   public final FragmentComponentManager getComponentManager() {
      if (this.componentManager == null) {
         synchronized (this.componentManagerLock) {
            if (this.componentManager == null) {
               this.componentManager = this.createComponentManager();
            }
         }
      }

      return this.componentManager;
   }

   public FragmentComponentManager createComponentManager() {
      return new FragmentComponentManager(this);
   }

   public final void ensureContextWrapper() {
      if (this.componentContext == null) {
         this.componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
         // Read only when the first wrapper is made, so it reflects the context seen at first
         // attach.
         this.usesHiltContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
      }
   }

   public void injectFragment() {
      if (!this.injected) {
         // Set before the call, so a failing injection is not retried on a later attach.
         this.injected = true;
         ((ReportFragmentComponent_GeneratedInjector)this.generatedComponent()).injectReportFragment((ReportFragment) UnsafeCasts.unsafeCast(this));
      }
   }

   @Override
   @CallSuper
   @MainThread
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      ContextWrapper wrappedContext = this.componentContext;
      // Once a wrapper exists, a later attach must come from the same activity, because the
      // wrapper is never rebuilt and fields are never injected again.
      Preconditions.checkState(wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
      this.ensureContextWrapper();
      this.injectFragment();
   }
}
