/*
 * Maps the activity_test layout onto 11 typed view fields. One of them is the app's own
 * SquareDetection view, and the rest are framework and CardView widgets. inflate creates the view
 * tree and always passes its root to bind. bind resolves each id in declaration order and either
 * returns a fully populated binding or throws a NullPointerException that names the first id it
 * could not find.
 */
package com.fensaro.innova.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fensaro.innova.R;
import com.fensaro.innova.utils.SquareDetection;

public final class ActivityTestBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonTrackingText;

  @NonNull
  public final CardView cardViewAlarm;

  @NonNull
  public final CardView cardViewAlarmLand;

  @NonNull
  public final CardView cardViewStartTracking;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView imageView82;

  @NonNull
  public final TextView magnitudeTester;

  /**
   * This field's type is a class from the app itself. The generic lookup in bind returns it typed
   * as SquareDetection, so the layout must declare that exact class, or a subclass, under this id.
   */
  @NonNull
  public final SquareDetection squareDetection;

  @NonNull
  public final TextView textView12;

  @NonNull
  public final TextView textView24;

  @NonNull
  public final TextView textView32;

  /**
   * This constructor is private, so bind is the only source of instances. That keeps the guarantee
   * that none of the 11 view fields is null.
   */
  private ActivityTestBinding(@NonNull ConstraintLayout rootView, @NonNull TextView buttonTrackingText,
      @NonNull CardView cardViewAlarm, @NonNull CardView cardViewAlarmLand,
      @NonNull CardView cardViewStartTracking, @NonNull ImageView imageView2,
      @NonNull ImageView imageView82, @NonNull TextView magnitudeTester,
      @NonNull SquareDetection squareDetection, @NonNull TextView textView12,
      @NonNull TextView textView24, @NonNull TextView textView32) {
    this.rootView = rootView;
    this.buttonTrackingText = buttonTrackingText;
    this.cardViewAlarm = cardViewAlarm;
    this.cardViewAlarmLand = cardViewAlarmLand;
    this.cardViewStartTracking = cardViewStartTracking;
    this.imageView2 = imageView2;
    this.imageView82 = imageView82;
    this.magnitudeTester = magnitudeTester;
    this.squareDetection = squareDetection;
    this.textView12 = textView12;
    this.textView24 = textView24;
    this.textView32 = textView32;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here returns the inflated root itself rather than the parent, which is what
    // bind expects. Any attaching is done explicitly on the following lines.
    View root = inflater.inflate(R.layout.activity_test, parent, false);
    // Setting attachToParent to true with a null parent fails at addView, so a parent is required
    // in that case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTestBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the missing view.
    int id;
    // Each step records its id before the lookup, so the exception after the block reports the
    // exact view that was absent. Views later in the sequence are never searched once one is
    // missing.
    missingId: {
      id = R.id.buttonTrackingText;
      TextView buttonTrackingText = ViewBindings.findChildViewById(rootView, id);
      if (buttonTrackingText == null) {
        break missingId;
      }

      id = R.id.cardViewAlarm;
      CardView cardViewAlarm = ViewBindings.findChildViewById(rootView, id);
      if (cardViewAlarm == null) {
        break missingId;
      }

      id = R.id.cardViewAlarmLand;
      CardView cardViewAlarmLand = ViewBindings.findChildViewById(rootView, id);
      if (cardViewAlarmLand == null) {
        break missingId;
      }

      id = R.id.cardViewStartTracking;
      CardView cardViewStartTracking = ViewBindings.findChildViewById(rootView, id);
      if (cardViewStartTracking == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.imageView82;
      ImageView imageView82 = ViewBindings.findChildViewById(rootView, id);
      if (imageView82 == null) {
        break missingId;
      }

      id = R.id.magnitudeTester;
      TextView magnitudeTester = ViewBindings.findChildViewById(rootView, id);
      if (magnitudeTester == null) {
        break missingId;
      }

      id = R.id.squareDetection;
      // If the layout puts a different view class under this id, assigning it to this variable
      // throws a ClassCastException instead of taking the missing-view path.
      SquareDetection squareDetection = ViewBindings.findChildViewById(rootView, id);
      if (squareDetection == null) {
        break missingId;
      }

      id = R.id.textView12;
      TextView textView12 = ViewBindings.findChildViewById(rootView, id);
      if (textView12 == null) {
        break missingId;
      }

      id = R.id.textView24;
      TextView textView24 = ViewBindings.findChildViewById(rootView, id);
      if (textView24 == null) {
        break missingId;
      }

      id = R.id.textView32;
      TextView textView32 = ViewBindings.findChildViewById(rootView, id);
      if (textView32 == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after every child has been found. A root of any
      // other type still fails, with a ClassCastException.
      return new ActivityTestBinding((ConstraintLayout) rootView, buttonTrackingText, cardViewAlarm,
          cardViewAlarmLand, cardViewStartTracking, imageView2, imageView82, magnitudeTester,
          squareDetection, textView12, textView24, textView32);
    }
    // For example, an absent squareDetection gives "Missing required view with ID:
    // com.fensaro.innova:id/squareDetection".
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is thrown only after a break out of the block, when id is the resource id
    // whose lookup returned null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
