/*
 * Binds the loading_dialog layout, whose root is a CardView, to its progress bar and its message
 * text view. The inflate overloads inflate the layout and hand the view to bind. bind finds both
 * children by ID under the root and reaches the private constructor only after both are found;
 * otherwise it throws a NullPointerException naming the first missing ID.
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

public final class LoadingDialogBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textViewMessageLoading;

  private LoadingDialogBinding(@NonNull CardView rootView, @NonNull ProgressBar progressBar,
      @NonNull TextView textViewMessageLoading) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.textViewMessageLoading = textViewMessageLoading;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches the root itself; when attachToParent is true the root is added
   * with parent.addView, so parent must then be non-null.
   */
  @NonNull
  public static LoadingDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.loading_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingDialogBinding bind(@NonNull View rootView) {
    // Look up each required child; on the first missing one, report its ID.
    int id;
    // id holds the ID being searched, so after a break it names the missing child. progressBar is
    // checked first, so if both children are absent the message names progressBar.
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.textViewMessageLoading;
      TextView textViewMessageLoading = ViewBindings.findChildViewById(rootView, id);
      if (textViewMessageLoading == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root is not a CardView, even when both children were
      // found.
      return new LoadingDialogBinding((CardView) rootView, progressBar, textViewMessageLoading);
    }
    // The numeric ID becomes its resource name here so the message shows which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
