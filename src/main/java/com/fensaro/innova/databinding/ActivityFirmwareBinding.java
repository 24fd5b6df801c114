/*
 * Binds the firmware screen's views. Either inflate the layout, or pass an inflated root to bind.
 * bind returns an instance only if all four children exist, and otherwise throws
 * NullPointerException naming the first one that is absent.
 */
package com.fensaro.innova.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fensaro.innova.R;

/**
 * References to the views of R.layout.activity_firmware: detected and available version, the
 * upgrade card and the log list.
 */
public final class ActivityFirmwareBinding implements ViewBinding {
  /**
   * This is the same view that was inflated. It is typed as LinearLayout because bind casts the
   * root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cardViewUpgrade;

  @NonNull
  public final LinearLayout listDebugFirm;

  @NonNull
  public final TextView textViewFirmDetected;

  @NonNull
  public final TextView textViewFirmUpdated;

  /**
   * Reached only from bind, after every lookup succeeded.
   */
  private ActivityFirmwareBinding(@NonNull LinearLayout rootView, @NonNull CardView cardViewUpgrade,
      @NonNull LinearLayout listDebugFirm, @NonNull TextView textViewFirmDetected,
      @NonNull TextView textViewFirmUpdated) {
    this.rootView = rootView;
    this.cardViewUpgrade = cardViewUpgrade;
    this.listDebugFirm = listDebugFirm;
    this.textViewFirmDetected = textViewFirmDetected;
    this.textViewFirmUpdated = textViewFirmUpdated;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFirmwareBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFirmwareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent shapes the root's layout params. The root joins the parent only if
    // attachToParent is true, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_firmware, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFirmwareBinding bind(@NonNull View rootView) {
    // Look up each required child; on the first missing one, report its ID.
    int id;
    // A break leaves the block at the first failed lookup, with id holding that lookup's id.
    // Success returns from inside the block.
    missingId: {
      id = R.id.cardViewUpgrade;
      // Searched among rootView's descendants, not rootView itself.
      CardView cardViewUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (cardViewUpgrade == null) {
        break missingId;
      }

      id = R.id.listDebugFirm;
      LinearLayout listDebugFirm = ViewBindings.findChildViewById(rootView, id);
      if (listDebugFirm == null) {
        break missingId;
      }

      id = R.id.textViewFirmDetected;
      TextView textViewFirmDetected = ViewBindings.findChildViewById(rootView, id);
      if (textViewFirmDetected == null) {
        break missingId;
      }

      id = R.id.textViewFirmUpdated;
      TextView textViewFirmUpdated = ViewBindings.findChildViewById(rootView, id);
      if (textViewFirmUpdated == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException, after all the
      // children were found.
      return new ActivityFirmwareBinding((LinearLayout) rootView, cardViewUpgrade, listDebugFirm,
          textViewFirmDetected, textViewFirmUpdated);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException that carries the full resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
