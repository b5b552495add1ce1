/*
 * Inflates activity_scan and keeps its root FrameLayout together with the PreviewView and
 * ComposeView found in it by id.
 */
package com.fensaren.phone_scan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.camera.view.PreviewView;
import androidx.compose.ui.platform.ComposeView;

import com.fensaren.phone_scan.R;

/** View binding of activity_scan.xml: the camera preview under the scan screen. */
public final class ActivityScanBinding {
  private final FrameLayout rootView;

  public final PreviewView viewFinder;

  public final ComposeView composeView;

  private ActivityScanBinding(FrameLayout rootView, PreviewView viewFinder, ComposeView composeView) {
    this.rootView = rootView;
    this.viewFinder = viewFinder;
    this.composeView = composeView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityScanBinding inflate(LayoutInflater inflater) {
    // With a null parent and attachToRoot false, the layout's own root comes back unattached, so
    // the caller must place getRoot() on screen itself.
    View root = inflater.inflate(R.layout.activity_scan, null, false);
    // findViewById returns null for an id the layout lacks, and the cast requires the layout's
    // root to be a FrameLayout.
    return new ActivityScanBinding((FrameLayout) root, root.findViewById(R.id.viewFinder), root.findViewById(R.id.composeView));
  }
}
