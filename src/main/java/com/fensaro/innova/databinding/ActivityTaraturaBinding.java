/*
 * Binds the views of the activity_taratura layout to typed fields so that callers can reach each
 * widget without repeated id lookups. Either inflate overload inflates the layout and hands the
 * new root to bind. bind looks up 18 child views by id and builds an instance only when every one
 * of them is found. If any lookup fails, it throws a NullPointerException naming the first missing
 * id. The resulting object is immutable: its fields are final and are set once, in the private
 * constructor.
 */
package com.fensaro.innova.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fensaro.innova.R;

/**
 * A valid instance always holds non-null views for all 18 fields, because the only way to create
 * one is through bind, and bind checks each lookup before it calls the constructor.
 */
public final class ActivityTaraturaBinding implements ViewBinding {
  /**
   * This is the top-level ConstraintLayout of the inflated layout. It is kept private and is
   * reached only through getRoot, which the ViewBinding interface requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonProvaT;

  @NonNull
  public final Button buttonStartT;

  @NonNull
  public final Button buttonStopT;

  @NonNull
  public final EditText editTextAngoloMT;

  @NonNull
  public final EditText editTextDistanceMT;

  @NonNull
  public final ScrollView scrollView3;

  @NonNull
  public final TextView textView35;

  @NonNull
  public final TextView textView38;

  @NonNull
  public final TextView textView40;

  @NonNull
  public final TextView textView41;

  @NonNull
  public final TextView textView45;

  @NonNull
  public final TextView textView46;

  @NonNull
  public final TextView textView923829;

  @NonNull
  public final TextView textViewAngleT;

  @NonNull
  public final TextView textViewCountMisure;

  @NonNull
  public final TextView textViewDistanceT;

  @NonNull
  public final TextView textViewMagnitudeT;

  @NonNull
  public final TextView textViewSpeedT;

  /**
   * This constructor only stores its arguments. Its parameter order must match the argument list
   * in bind exactly, because many parameters share a type and a swapped pair would still compile.
   */
  private ActivityTaraturaBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonProvaT, @NonNull Button buttonStartT, @NonNull Button buttonStopT,
      @NonNull EditText editTextAngoloMT, @NonNull EditText editTextDistanceMT,
      @NonNull ScrollView scrollView3, @NonNull TextView textView35, @NonNull TextView textView38,
      @NonNull TextView textView40, @NonNull TextView textView41, @NonNull TextView textView45,
      @NonNull TextView textView46, @NonNull TextView textView923829,
      @NonNull TextView textViewAngleT, @NonNull TextView textViewCountMisure,
      @NonNull TextView textViewDistanceT, @NonNull TextView textViewMagnitudeT,
      @NonNull TextView textViewSpeedT) {
    this.rootView = rootView;
    this.buttonProvaT = buttonProvaT;
    this.buttonStartT = buttonStartT;
    this.buttonStopT = buttonStopT;
    this.editTextAngoloMT = editTextAngoloMT;
    this.editTextDistanceMT = editTextDistanceMT;
    this.scrollView3 = scrollView3;
    this.textView35 = textView35;
    this.textView38 = textView38;
    this.textView40 = textView40;
    this.textView41 = textView41;
    this.textView45 = textView45;
    this.textView46 = textView46;
    this.textView923829 = textView923829;
    this.textViewAngleT = textViewAngleT;
    this.textViewCountMisure = textViewCountMisure;
    this.textViewDistanceT = textViewDistanceT;
    this.textViewMagnitudeT = textViewMagnitudeT;
    this.textViewSpeedT = textViewSpeedT;
  }

  /**
   * The return type is narrowed from View to ConstraintLayout, so callers get the concrete layout
   * type without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * This is shorthand for inflating with no parent. The inflater then has no parent from which to
   * derive the root's layout params, so the caller must attach the view itself, for example as an
   * activity's content view.
   */
  @NonNull
  public static ActivityTaraturaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTaraturaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot set to false makes the call return the layout's own root rather
    // than the parent. That root is what bind needs. Attaching, when it is wanted, happens
    // separately on the next lines.
    View root = inflater.inflate(R.layout.activity_taratura, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTaraturaBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the missing view.
    int id;
    // The lookups run in field order and stop at the first failure. With two views missing, only
    // the earlier one, in the order below, appears in the exception message.
    missingId: {
      id = R.id.buttonProvaT;
      // The found view is cast to the declared type of the variable. A view of the wrong class
      // under this id therefore fails with a ClassCastException rather than a null result.
      Button buttonProvaT = ViewBindings.findChildViewById(rootView, id);
      if (buttonProvaT == null) {
        break missingId;
      }

      id = R.id.buttonStartT;
      Button buttonStartT = ViewBindings.findChildViewById(rootView, id);
      if (buttonStartT == null) {
        break missingId;
      }

      id = R.id.buttonStopT;
      Button buttonStopT = ViewBindings.findChildViewById(rootView, id);
      if (buttonStopT == null) {
        break missingId;
      }

      id = R.id.editTextAngoloMT;
      EditText editTextAngoloMT = ViewBindings.findChildViewById(rootView, id);
      if (editTextAngoloMT == null) {
        break missingId;
      }

      id = R.id.editTextDistanceMT;
      EditText editTextDistanceMT = ViewBindings.findChildViewById(rootView, id);
      if (editTextDistanceMT == null) {
        break missingId;
      }

      id = R.id.scrollView3;
      ScrollView scrollView3 = ViewBindings.findChildViewById(rootView, id);
      if (scrollView3 == null) {
        break missingId;
      }

      id = R.id.textView35;
      TextView textView35 = ViewBindings.findChildViewById(rootView, id);
      if (textView35 == null) {
        break missingId;
      }

      id = R.id.textView38;
      TextView textView38 = ViewBindings.findChildViewById(rootView, id);
      if (textView38 == null) {
        break missingId;
      }

      id = R.id.textView40;
      TextView textView40 = ViewBindings.findChildViewById(rootView, id);
      if (textView40 == null) {
        break missingId;
      }

      id = R.id.textView41;
      TextView textView41 = ViewBindings.findChildViewById(rootView, id);
      if (textView41 == null) {
        break missingId;
      }

      id = R.id.textView45;
      TextView textView45 = ViewBindings.findChildViewById(rootView, id);
      if (textView45 == null) {
        break missingId;
      }

      id = R.id.textView46;
      TextView textView46 = ViewBindings.findChildViewById(rootView, id);
      if (textView46 == null) {
        break missingId;
      }

      id = R.id.textView923829;
      TextView textView923829 = ViewBindings.findChildViewById(rootView, id);
      if (textView923829 == null) {
        break missingId;
      }

      id = R.id.textViewAngleT;
      TextView textViewAngleT = ViewBindings.findChildViewById(rootView, id);
      if (textViewAngleT == null) {
        break missingId;
      }

      id = R.id.textViewCountMisure;
      TextView textViewCountMisure = ViewBindings.findChildViewById(rootView, id);
      if (textViewCountMisure == null) {
        break missingId;
      }

      id = R.id.textViewDistanceT;
      TextView textViewDistanceT = ViewBindings.findChildViewById(rootView, id);
      if (textViewDistanceT == null) {
        break missingId;
      }

      id = R.id.textViewMagnitudeT;
      TextView textViewMagnitudeT = ViewBindings.findChildViewById(rootView, id);
      if (textViewMagnitudeT == null) {
        break missingId;
      }

      id = R.id.textViewSpeedT;
      TextView textViewSpeedT = ViewBindings.findChildViewById(rootView, id);
      if (textViewSpeedT == null) {
        break missingId;
      }

      // The cast assumes the root of the layout is a ConstraintLayout. Passing any other kind of
      // view to bind throws a ClassCastException here, even after all 18 lookups have succeeded.
      return new ActivityTaraturaBinding((ConstraintLayout) rootView, buttonProvaT, buttonStartT,
          buttonStopT, editTextAngoloMT, editTextDistanceMT, scrollView3, textView35, textView38,
          textView40, textView41, textView45, textView46, textView923829, textViewAngleT,
          textViewCountMisure, textViewDistanceT, textViewMagnitudeT, textViewSpeedT);
    }
    // getResourceName returns the package:type/entry form. A missing stop button therefore yields
    // "Missing required view with ID: com.fensaro.innova:id/buttonStopT".
    String missingId = rootView.getResources().getResourceName(id);
    // This line is reached only by breaking out of the labelled block. At that point id still
    // holds the resource id of the lookup that failed.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
