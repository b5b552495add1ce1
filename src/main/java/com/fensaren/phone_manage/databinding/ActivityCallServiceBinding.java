package com.fensaren.phone_manage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.compose.ui.platform.ComposeView;
import androidx.viewpager2.widget.ViewPager2;

import com.fensaren.phone_manage.R;

/** View binding of activity_call_service.xml, under the member names CallServiceActivity uses. */
public final class ActivityCallServiceBinding {
  private final LinearLayout rootView;

  /** The header: app bar and tabs. */
  public final ComposeView b;

  /** The footer. */
  public final ComposeView c;

  /** One page per service status. */
  public final ViewPager2 d;

  private ActivityCallServiceBinding(LinearLayout rootView, ComposeView b, ComposeView c, ViewPager2 d) {
    this.rootView = rootView;
    this.b = b;
    this.c = c;
    this.d = d;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /** Inflates the layout. */
  public static ActivityCallServiceBinding c(LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.activity_call_service, null, false));
  }

  public static ActivityCallServiceBinding bind(View rootView) {
    return new ActivityCallServiceBinding((LinearLayout) rootView, rootView.findViewById(R.id.header),
        rootView.findViewById(R.id.footer), rootView.findViewById(R.id.pager));
  }
}
