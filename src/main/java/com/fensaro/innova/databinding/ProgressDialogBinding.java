/*
 * Binds the progress_dialog layout, whose root is a CardView, to its progress bar and two text
 * views. Both inflate overloads inflate the layout and pass it to bind. bind looks up the three
 * children in a fixed order and creates the binding only when all three exist. The first missing
 * child stops the lookups and is reported by resource name in a NullPointerException, so a
 * returned binding never holds a null field.
 */
package com.fensaro.innova.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fensaro.innova.R;

public final class ProgressDialogBinding implements ViewBinding {
  /**
   * Root returned by getRoot; typed as CardView because bind casts the incoming view before
   * constructing the binding.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ProgressBar progressBarDialog;

  @NonNull
  public final TextView textViewLoadingNow;

  @NonNull
  public final TextView textViewPercText;

  private ProgressDialogBinding(@NonNull CardView rootView, @NonNull ProgressBar progressBarDialog,
      @NonNull TextView textViewLoadingNow, @NonNull TextView textViewPercText) {
    this.rootView = rootView;
    this.progressBarDialog = progressBarDialog;
    this.textViewLoadingNow = textViewLoadingNow;
    this.textViewPercText = textViewPercText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root is inflated without container layout params and left
   * unattached.
   */
  @NonNull
  public static ProgressDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always called with attach set to false; when attachToParent is true the root
   * is added by hand, which requires parent to be non-null.
   */
  @NonNull
  public static ProgressDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.progress_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressDialogBinding bind(@NonNull View rootView) {
    // Look up each required child; on the first missing one, report its ID.
    int id;
    // Lookups run progressBarDialog, textViewLoadingNow, textViewPercText. Example: with only
    // textViewPercText absent, the first two lookups succeed, id is left at textViewPercText's ID,
    // and the break sends control to the throw below.
    missingId: {
      id = R.id.progressBarDialog;
      ProgressBar progressBarDialog = ViewBindings.findChildViewById(rootView, id);
      if (progressBarDialog == null) {
        break missingId;
      }

      id = R.id.textViewLoadingNow;
      TextView textViewLoadingNow = ViewBindings.findChildViewById(rootView, id);
      if (textViewLoadingNow == null) {
        break missingId;
      }

      id = R.id.textViewPercText;
      TextView textViewPercText = ViewBindings.findChildViewById(rootView, id);
      if (textViewPercText == null) {
        break missingId;
      }

      // Runs only after all three lookups succeed; the CardView cast then throws
      // ClassCastException if the root has another type.
      return new ProgressDialogBinding((CardView) rootView, progressBarDialog, textViewLoadingNow,
          textViewPercText);
    }
    // Converts the failing numeric ID to its resource name so the error identifies the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
