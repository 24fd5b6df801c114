/*
 * Binds the main screen's views. inflate creates the layout and passes its root to bind. bind
 * finds the demo card, the scan result list and the version text, and throws naming the first one
 * that is absent. The root has to be a ConstraintLayout.
 */
package com.fensaro.innova.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fensaro.innova.R;

/**
 * References to the views of R.layout.activity_main. The root itself carries the id
 * constraintLayout, so that field is the root view.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardViewDemo;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final RecyclerView scanResultsRecyclerView;

  @NonNull
  public final TextView textViewVersionApp;

  /**
   * Only bind calls this, once all three children are found.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardViewDemo,
      @NonNull ConstraintLayout constraintLayout, @NonNull RecyclerView scanResultsRecyclerView,
      @NonNull TextView textViewVersionApp) {
    this.rootView = rootView;
    this.cardViewDemo = cardViewDemo;
    this.constraintLayout = constraintLayout;
    this.scanResultsRecyclerView = scanResultsRecyclerView;
    this.textViewVersionApp = textViewVersionApp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so a given parent still sets the root's layout params. Adding
    // the root afterwards needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Look up each required child; on the first missing one, report its ID.
    int id;
    // Three lookups can break out of the block. If both cardViewDemo and textViewVersionApp are
    // absent, the message names cardViewDemo, the first one checked.
    missingId: {
      id = R.id.cardViewDemo;
      CardView cardViewDemo = ViewBindings.findChildViewById(rootView, id);
      if (cardViewDemo == null) {
        break missingId;
      }

      // constraintLayout is the id of the root, which findChildViewById does not search.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.scanResultsRecyclerView;
      // Found anywhere below the root, so it need not be a direct child.
      RecyclerView scanResultsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (scanResultsRecyclerView == null) {
        break missingId;
      }

      id = R.id.textViewVersionApp;
      TextView textViewVersionApp = ViewBindings.findChildViewById(rootView, id);
      if (textViewVersionApp == null) {
        break missingId;
      }

      // Both casts apply to the same root, and a root of another type throws ClassCastException.
      return new ActivityMainBinding((ConstraintLayout) rootView, cardViewDemo, constraintLayout,
          scanResultsRecyclerView, textViewVersionApp);
    }
    // id still holds the lookup that broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
