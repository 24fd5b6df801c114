/*
 * Gives typed access to the eight widgets of the activity_test_snap layout: three CardViews, a
 * GridLayout and four ImageViews. The inflate methods create the hierarchy and delegate to bind.
 * bind fetches each child by id, in a fixed order, and refuses to build a binding unless all eight
 * are present. A missing view surfaces as a NullPointerException that carries the resource name of
 * the first id that failed.
 */
package com.fensaro.innova.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fensaro.innova.R;

public final class ActivityTestSnapBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardViewDeleteAllSnaps;

  @NonNull
  public final CardView cardViewRequestSnap;

  @NonNull
  public final CardView cardViewSaveSelectedSnap;

  /**
   * The framework GridLayout is used here, so the layout must declare that class and not a
   * compatibility-library variant under this id. Otherwise the typed lookup in bind fails with a
   * ClassCastException.
   */
  @NonNull
  public final GridLayout gridSnap;

  @NonNull
  public final ImageView imageView89;

  @NonNull
  public final ImageView imageView891;

  @NonNull
  public final ImageView imageView898;

  @NonNull
  public final ImageView imageViewFullSnap;

  /**
   * Arguments are stored in the order bind supplies them. Several ImageView and CardView
   * parameters are adjacent, so reordering either list without the other would silently swap
   * views.
   */
  private ActivityTestSnapBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardViewDeleteAllSnaps, @NonNull CardView cardViewRequestSnap,
      @NonNull CardView cardViewSaveSelectedSnap, @NonNull GridLayout gridSnap,
      @NonNull ImageView imageView89, @NonNull ImageView imageView891,
      @NonNull ImageView imageView898, @NonNull ImageView imageViewFullSnap) {
    this.rootView = rootView;
    this.cardViewDeleteAllSnaps = cardViewDeleteAllSnaps;
    this.cardViewRequestSnap = cardViewRequestSnap;
    this.cardViewSaveSelectedSnap = cardViewSaveSelectedSnap;
    this.gridSnap = gridSnap;
    this.imageView89 = imageView89;
    this.imageView891 = imageView891;
    this.imageView898 = imageView898;
    this.imageViewFullSnap = imageViewFullSnap;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTestSnapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTestSnapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the result is the layout's root, which bind can then cast to a
    // ConstraintLayout. With true, the result would be the parent instead.
    View root = inflater.inflate(R.layout.activity_test_snap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTestSnapBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the missing view.
    int id;
    // The first null lookup exits the block with id still set to that view's resource id, and no
    // later lookups are attempted.
    missingId: {
      id = R.id.cardViewDeleteAllSnaps;
      CardView cardViewDeleteAllSnaps = ViewBindings.findChildViewById(rootView, id);
      if (cardViewDeleteAllSnaps == null) {
        break missingId;
      }

      id = R.id.cardViewRequestSnap;
      CardView cardViewRequestSnap = ViewBindings.findChildViewById(rootView, id);
      if (cardViewRequestSnap == null) {
        break missingId;
      }

      id = R.id.cardViewSaveSelectedSnap;
      CardView cardViewSaveSelectedSnap = ViewBindings.findChildViewById(rootView, id);
      if (cardViewSaveSelectedSnap == null) {
        break missingId;
      }

      id = R.id.gridSnap;
      GridLayout gridSnap = ViewBindings.findChildViewById(rootView, id);
      if (gridSnap == null) {
        break missingId;
      }

      id = R.id.imageView89;
      ImageView imageView89 = ViewBindings.findChildViewById(rootView, id);
      if (imageView89 == null) {
        break missingId;
      }

      id = R.id.imageView891;
      ImageView imageView891 = ViewBindings.findChildViewById(rootView, id);
      if (imageView891 == null) {
        break missingId;
      }

      id = R.id.imageView898;
      ImageView imageView898 = ViewBindings.findChildViewById(rootView, id);
      if (imageView898 == null) {
        break missingId;
      }

      id = R.id.imageViewFullSnap;
      ImageView imageViewFullSnap = ViewBindings.findChildViewById(rootView, id);
      if (imageViewFullSnap == null) {
        break missingId;
      }

      // The cast requires the root of the layout to be a ConstraintLayout. A different root type
      // throws a ClassCastException even when all eight children were found.
      return new ActivityTestSnapBinding((ConstraintLayout) rootView, cardViewDeleteAllSnaps,
          cardViewRequestSnap, cardViewSaveSelectedSnap, gridSnap, imageView89, imageView891,
          imageView898, imageViewFullSnap);
    }
    // An absent gridSnap yields "Missing required view with ID: com.fensaro.innova:id/gridSnap".
    String missingId = rootView.getResources().getResourceName(id);
    // This statement runs only after a break from the labelled block, so id is always the id that
    // was not found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
