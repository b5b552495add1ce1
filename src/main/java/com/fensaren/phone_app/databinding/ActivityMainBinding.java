/*
 * Typed handle on the main activity's layout: inflate or bind looks up the pager, the navigation
 * ComposeView and the mask ComposeView once by id and keeps them in final fields, with the
 * FrameLayout root returned by getRoot.
 */
package com.fensaren.phone_app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.compose.ui.platform.ComposeView;
import androidx.viewpager2.widget.ViewPager2;

import com.fensaren.phone_app.R;

/** View binding of activity_main.xml, as the view binding plugin would generate it. */
public final class ActivityMainBinding {
  private final FrameLayout rootView;

  public final ViewPager2 pager;

  public final ComposeView pageNav;

  public final ComposeView mask;

  private ActivityMainBinding(FrameLayout rootView, ViewPager2 pager, ComposeView pageNav, ComposeView mask) {
    this.rootView = rootView;
    this.pager = pager;
    this.pageNav = pageNav;
    this.mask = mask;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater) {
    // With a null parent the root gets no parent layout params; the caller attaches it, for
    // example with setContentView(getRoot()).
    return bind(inflater.inflate(R.layout.activity_main, null, false));
  }

  public static ActivityMainBinding bind(View rootView) {
    return new ActivityMainBinding((FrameLayout) rootView, rootView.findViewById(R.id.pager),
        rootView.findViewById(R.id.page_nav), rootView.findViewById(R.id.mask));
  }
}
