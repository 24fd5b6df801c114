/*
 * Binds the dialog_code layout's six child views, among them a confirm button, a code input field
 * and a LinearLayout container, to final fields of a single object. Either inflate overload builds
 * the layout and passes the root to bind. bind checks that each of the six ids resolves to a view
 * before it constructs the binding, and otherwise throws a NullPointerException with the first
 * missing resource name. The inflate overload without a parent suits content that a dialog
 * attaches itself.
 */
package com.fensaro.innova.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fensaro.innova.R;

/**
 * Instances come only from bind, so a DialogCodeBinding never exists with any of its view fields
 * unset.
 */
public final class DialogCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonConfirmCode;

  @NonNull
  public final CardView cardViewCloseCodeDialog;

  @NonNull
  public final EditText editTextCode;

  @NonNull
  public final ImageView imageView8;

  /**
   * This field is typed as a LinearLayout, so callers can add child views to it directly. The
   * layout must declare a LinearLayout, or a subclass, under this id.
   */
  @NonNull
  public final LinearLayout listDebugCode;

  @NonNull
  public final TextView textView15;

  private DialogCodeBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonConfirmCode,
      @NonNull CardView cardViewCloseCodeDialog, @NonNull EditText editTextCode,
      @NonNull ImageView imageView8, @NonNull LinearLayout listDebugCode,
      @NonNull TextView textView15) {
    this.rootView = rootView;
    this.buttonConfirmCode = buttonConfirmCode;
    this.cardViewCloseCodeDialog = cardViewCloseCodeDialog;
    this.editTextCode = editTextCode;
    this.imageView8 = imageView8;
    this.listDebugCode = listDebugCode;
    this.textView15 = textView15;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout's root, not the parent, which is the view
    // bind requires. When attachToParent is true, parent must be non-null for the addView call
    // that follows.
    View root = inflater.inflate(R.layout.dialog_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCodeBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the missing view.
    int id;
    // The ids are checked one at a time in this order, and the first one that cannot be found ends
    // the search.
    missingId: {
      id = R.id.buttonConfirmCode;
      Button buttonConfirmCode = ViewBindings.findChildViewById(rootView, id);
      if (buttonConfirmCode == null) {
        break missingId;
      }

      id = R.id.cardViewCloseCodeDialog;
      CardView cardViewCloseCodeDialog = ViewBindings.findChildViewById(rootView, id);
      if (cardViewCloseCodeDialog == null) {
        break missingId;
      }

      id = R.id.editTextCode;
      EditText editTextCode = ViewBindings.findChildViewById(rootView, id);
      if (editTextCode == null) {
        break missingId;
      }

      id = R.id.imageView8;
      ImageView imageView8 = ViewBindings.findChildViewById(rootView, id);
      if (imageView8 == null) {
        break missingId;
      }

      id = R.id.listDebugCode;
      LinearLayout listDebugCode = ViewBindings.findChildViewById(rootView, id);
      if (listDebugCode == null) {
        break missingId;
      }

      id = R.id.textView15;
      TextView textView15 = ViewBindings.findChildViewById(rootView, id);
      if (textView15 == null) {
        break missingId;
      }

      // This cast fails with a ClassCastException if the layout's root is not a ConstraintLayout,
      // even when all six children were found.
      return new DialogCodeBinding((ConstraintLayout) rootView, buttonConfirmCode,
          cardViewCloseCodeDialog, editTextCode, imageView8, listDebugCode, textView15);
    }
    // An absent editTextCode gives "Missing required view with ID:
    // com.fensaro.innova:id/editTextCode".
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is reached only by a break, which leaves id set to the view that could not be
    // found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
