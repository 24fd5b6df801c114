/*
 * Wraps the layout_snap_element layout, whose root is a ConstraintLayout, and exposes no child
 * views. Both inflate overloads end in bind, which only checks the root for null and casts it.
 */
package com.fensaro.innova.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fensaro.innova.R;

public final class LayoutSnapElementBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private LayoutSnapElementBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSnapElementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSnapElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_snap_element, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSnapElementBinding bind(@NonNull View rootView) {
    // With no required children to look up, a non-null root is the only check, and its message is
    // just the parameter name; a root that is not a ConstraintLayout fails with ClassCastException
    // at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LayoutSnapElementBinding((ConstraintLayout) rootView);
  }
}
