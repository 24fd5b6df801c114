/*
 * Binds the dialog_snapshot layout, whose ConstraintLayout root holds twenty-three required
 * children: two cards, three inner layouts, three text fields, two images, six radio buttons, a
 * radio group, a switch and five text views. Both inflate overloads inflate the layout and pass
 * the result to bind. bind finds every child by resource ID under the root and builds the binding
 * through the private constructor only when none is missing. Otherwise it throws a
 * NullPointerException that names the first absent ID in its fixed lookup order.
 */
package com.fensaro.innova.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fensaro.innova.R;

public final class DialogSnapshotBinding implements ViewBinding {
  /**
   * Root view returned by getRoot; stored as a ConstraintLayout because bind casts the incoming
   * view to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is final and filled once in the constructor from a view that bind has
   * already found, so it is never null on a returned binding.
   */
  @NonNull
  public final CardView cardViewCloseSnapshot;

  @NonNull
  public final CardView cardViewConfirmSnapshot;

  @NonNull
  public final ConstraintLayout constraintLayout3;

  @NonNull
  public final ConstraintLayout constraintLayout4;

  @NonNull
  public final ConstraintLayout constraintLayout5;

  @NonNull
  public final EditText editTextInibitionSnap;

  @NonNull
  public final EditText editTextNumberSnap;

  @NonNull
  public final EditText editTextShutterSnap;

  @NonNull
  public final ImageView imageView8;

  @NonNull
  public final ImageView imageView82;

  /**
   * The six radio buttons are held as separate fields alongside radioGroupNSnap; the binding does
   * not relate them, so any grouping comes from the layout itself.
   */
  @NonNull
  public final RadioButton radioButtonSnap1;

  @NonNull
  public final RadioButton radioButtonSnap2;

  @NonNull
  public final RadioButton radioButtonSnap3;

  @NonNull
  public final RadioButton radioButtonSnap4;

  @NonNull
  public final RadioButton radioButtonSnap5;

  @NonNull
  public final RadioButton radioButtonSnap6;

  /**
   * Found by its own ID under the root, independent of the radio buttons, which are looked up
   * before it.
   */
  @NonNull
  public final RadioGroup radioGroupNSnap;

  @NonNull
  public final Switch switchEnableSnap;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  /**
   * Private: instances come only from bind, which passes the twenty-three children in its lookup
   * order after each has passed its null check.
   */
  private DialogSnapshotBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardViewCloseSnapshot, @NonNull CardView cardViewConfirmSnapshot,
      @NonNull ConstraintLayout constraintLayout3, @NonNull ConstraintLayout constraintLayout4,
      @NonNull ConstraintLayout constraintLayout5, @NonNull EditText editTextInibitionSnap,
      @NonNull EditText editTextNumberSnap, @NonNull EditText editTextShutterSnap,
      @NonNull ImageView imageView8, @NonNull ImageView imageView82,
      @NonNull RadioButton radioButtonSnap1, @NonNull RadioButton radioButtonSnap2,
      @NonNull RadioButton radioButtonSnap3, @NonNull RadioButton radioButtonSnap4,
      @NonNull RadioButton radioButtonSnap5, @NonNull RadioButton radioButtonSnap6,
      @NonNull RadioGroup radioGroupNSnap, @NonNull Switch switchEnableSnap,
      @NonNull TextView textView, @NonNull TextView textView2, @NonNull TextView textView3,
      @NonNull TextView textView4, @NonNull TextView textView5) {
    this.rootView = rootView;
    this.cardViewCloseSnapshot = cardViewCloseSnapshot;
    this.cardViewConfirmSnapshot = cardViewConfirmSnapshot;
    this.constraintLayout3 = constraintLayout3;
    this.constraintLayout4 = constraintLayout4;
    this.constraintLayout5 = constraintLayout5;
    this.editTextInibitionSnap = editTextInibitionSnap;
    this.editTextNumberSnap = editTextNumberSnap;
    this.editTextShutterSnap = editTextShutterSnap;
    this.imageView8 = imageView8;
    this.imageView82 = imageView82;
    this.radioButtonSnap1 = radioButtonSnap1;
    this.radioButtonSnap2 = radioButtonSnap2;
    this.radioButtonSnap3 = radioButtonSnap3;
    this.radioButtonSnap4 = radioButtonSnap4;
    this.radioButtonSnap5 = radioButtonSnap5;
    this.radioButtonSnap6 = radioButtonSnap6;
    this.radioGroupNSnap = radioGroupNSnap;
    this.switchEnableSnap = switchEnableSnap;
    this.textView = textView;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView5 = textView5;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root is not attached and gets no layout params from a
   * container.
   */
  @NonNull
  public static DialogSnapshotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach, so parent only supplies layout params; the root is
   * added with addView afterwards when attachToParent is true, which then requires a non-null
   * parent.
   */
  @NonNull
  public static DialogSnapshotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_snapshot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Any required child absent from dialog_snapshot makes this call throw instead of returning a
    // partly filled binding.
    return bind(root);
  }

  /**
   * Precondition: rootView must be a ConstraintLayout containing all twenty-three children. A
   * missing child throws NullPointerException; a root of the wrong type throws ClassCastException
   * at the cast, which runs only after every lookup succeeded.
   */
  @NonNull
  public static DialogSnapshotBinding bind(@NonNull View rootView) {
    // Look up each required child; on the first missing one, report its ID.
    int id;
    // id always holds the ID currently being searched, so a break leaves the failing ID in it for
    // the message.
    missingId: {
      id = R.id.cardViewCloseSnapshot;
      CardView cardViewCloseSnapshot = ViewBindings.findChildViewById(rootView, id);
      if (cardViewCloseSnapshot == null) {
        break missingId;
      }

      id = R.id.cardViewConfirmSnapshot;
      CardView cardViewConfirmSnapshot = ViewBindings.findChildViewById(rootView, id);
      if (cardViewConfirmSnapshot == null) {
        break missingId;
      }

      id = R.id.constraintLayout3;
      ConstraintLayout constraintLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout3 == null) {
        break missingId;
      }

      id = R.id.constraintLayout4;
      ConstraintLayout constraintLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout4 == null) {
        break missingId;
      }

      id = R.id.constraintLayout5;
      ConstraintLayout constraintLayout5 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout5 == null) {
        break missingId;
      }

      id = R.id.editTextInibitionSnap;
      EditText editTextInibitionSnap = ViewBindings.findChildViewById(rootView, id);
      if (editTextInibitionSnap == null) {
        break missingId;
      }

      id = R.id.editTextNumberSnap;
      EditText editTextNumberSnap = ViewBindings.findChildViewById(rootView, id);
      if (editTextNumberSnap == null) {
        break missingId;
      }

      id = R.id.editTextShutterSnap;
      EditText editTextShutterSnap = ViewBindings.findChildViewById(rootView, id);
      if (editTextShutterSnap == null) {
        break missingId;
      }

      id = R.id.imageView8;
      ImageView imageView8 = ViewBindings.findChildViewById(rootView, id);
      if (imageView8 == null) {
        break missingId;
      }

      id = R.id.imageView82;
      ImageView imageView82 = ViewBindings.findChildViewById(rootView, id);
      if (imageView82 == null) {
        break missingId;
      }

      // Each radio button is searched from rootView rather than from radioGroupNSnap, so the check
      // only requires it to exist somewhere under the root. Because the buttons come first, if
      // radioButtonSnap1 and radioGroupNSnap are both missing, the message names radioButtonSnap1.
      id = R.id.radioButtonSnap1;
      RadioButton radioButtonSnap1 = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonSnap1 == null) {
        break missingId;
      }

      id = R.id.radioButtonSnap2;
      RadioButton radioButtonSnap2 = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonSnap2 == null) {
        break missingId;
      }

      id = R.id.radioButtonSnap3;
      RadioButton radioButtonSnap3 = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonSnap3 == null) {
        break missingId;
      }

      id = R.id.radioButtonSnap4;
      RadioButton radioButtonSnap4 = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonSnap4 == null) {
        break missingId;
      }

      id = R.id.radioButtonSnap5;
      RadioButton radioButtonSnap5 = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonSnap5 == null) {
        break missingId;
      }

      id = R.id.radioButtonSnap6;
      RadioButton radioButtonSnap6 = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonSnap6 == null) {
        break missingId;
      }

      id = R.id.radioGroupNSnap;
      RadioGroup radioGroupNSnap = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupNSnap == null) {
        break missingId;
      }

      id = R.id.switchEnableSnap;
      Switch switchEnableSnap = ViewBindings.findChildViewById(rootView, id);
      if (switchEnableSnap == null) {
        break missingId;
      }

      // The five plain text views are checked last, so a missing textView is reported only when
      // every earlier child was present.
      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      // Reached only after all twenty-three lookups returned non-null.
      return new DialogSnapshotBinding((ConstraintLayout) rootView, cardViewCloseSnapshot,
          cardViewConfirmSnapshot, constraintLayout3, constraintLayout4, constraintLayout5,
          editTextInibitionSnap, editTextNumberSnap, editTextShutterSnap, imageView8, imageView82,
          radioButtonSnap1, radioButtonSnap2, radioButtonSnap3, radioButtonSnap4, radioButtonSnap5,
          radioButtonSnap6, radioGroupNSnap, switchEnableSnap, textView, textView2, textView3,
          textView4, textView5);
    }
    // The integer ID is turned into its resource name so the exception message identifies which
    // view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
