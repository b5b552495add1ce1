package com.fensaren.phone_manage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.compose.ui.platform.ComposeView;
import androidx.viewpager2.widget.ViewPager2;

import com.fensaren.phone_manage.R;

/** View binding of activity_call_service.xml, its members named as view binding names them. */
public final class ActivityCallServiceBinding {
  private final LinearLayout rootView;

  /** The header: app bar and tabs. */
  public final ComposeView header;

  /** The footer. */
  public final ComposeView footer;

  /** One page per service status. */
  public final ViewPager2 pager;

  private ActivityCallServiceBinding(LinearLayout rootView, ComposeView header, ComposeView footer, ViewPager2 pager) {
    this.rootView = rootView;
    this.header = header;
    this.footer = footer;
    this.pager = pager;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /** Inflates the layout. */
  public static ActivityCallServiceBinding inflate(LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.activity_call_service, null, false));
  }

  public static ActivityCallServiceBinding bind(View rootView) {
    return new ActivityCallServiceBinding((LinearLayout) rootView, rootView.findViewById(R.id.header),
        rootView.findViewById(R.id.footer), rootView.findViewById(R.id.pager));
  }
}
