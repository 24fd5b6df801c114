/*
 * Binds the restore screen's single button. inflate builds the layout and calls bind, which
 * returns an instance if the button is found under the root. Otherwise it throws
 * NullPointerException with the button's resource name.
 */
package com.fensaro.innova.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fensaro.innova.R;

/**
 * References to the views of R.layout.activity_ripristino_firmware: only the start button.
 */
public final class ActivityRipristinoFirmwareBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonStartRipristino;

  private ActivityRipristinoFirmwareBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonStartRipristino) {
    this.rootView = rootView;
    this.buttonStartRipristino = buttonStartRipristino;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRipristinoFirmwareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRipristinoFirmwareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only shapes the root's layout params here. Attaching happens afterwards, and
    // only when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_ripristino_firmware, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRipristinoFirmwareBinding bind(@NonNull View rootView) {
    // Look up each required child; on the first missing one, report its ID.
    int id;
    // With only one lookup, a break always reports buttonStartRipristino.
    missingId: {
      id = R.id.buttonStartRipristino;
      Button buttonStartRipristino = ViewBindings.findChildViewById(rootView, id);
      if (buttonStartRipristino == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a layout with another root type throws
      // ClassCastException here.
      return new ActivityRipristinoFirmwareBinding((LinearLayout) rootView, buttonStartRipristino);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
