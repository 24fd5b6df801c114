/*
 * Binds the dialog_settore layout, whose root is a ConstraintLayout, to typed references for its
 * fourteen child views. Callers either use one of the two inflate overloads, which both end in
 * bind, or pass an already inflated view straight to bind. bind looks up each child by resource ID
 * and calls the private constructor only when all fourteen are found. A returned binding therefore
 * has a view in every public field; otherwise bind throws a NullPointerException that names the
 * first missing ID.
 */
package com.fensaro.innova.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fensaro.innova.R;

public final class DialogSettoreBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind casts the view it receives to
   * ConstraintLayout before it is stored here.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Like each public view field below, this is set once in the constructor from a view that bind
   * has already null-checked, and it is final, so it points at the same view for the binding's
   * whole lifetime.
   */
  @NonNull
  public final CardView cardViewAnnullaSettore;

  @NonNull
  public final CardView cardViewRegolaSettore;

  @NonNull
  public final ConstraintLayout constraintLayoutMaxSettore;

  @NonNull
  public final ConstraintLayout constraintLayoutMinSettore;

  @NonNull
  public final ImageView imageView89;

  @NonNull
  public final ImageView imageView899;

  @NonNull
  public final TextView nameSettore;

  @NonNull
  public final SeekBar seekBarMaxSettore;

  @NonNull
  public final SeekBar seekBarMinSettore;

  @NonNull
  public final Switch switchAbilitaSettore;

  @NonNull
  public final TextView textView29;

  @NonNull
  public final TextView textView30;

  @NonNull
  public final TextView textViewMaxSettore;

  @NonNull
  public final TextView textViewMinSettore;

  /**
   * Private, so bind is the only way to obtain an instance; the arguments come in the same order
   * in which bind looks the views up.
   */
  private DialogSettoreBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardViewAnnullaSettore, @NonNull CardView cardViewRegolaSettore,
      @NonNull ConstraintLayout constraintLayoutMaxSettore,
      @NonNull ConstraintLayout constraintLayoutMinSettore, @NonNull ImageView imageView89,
      @NonNull ImageView imageView899, @NonNull TextView nameSettore,
      @NonNull SeekBar seekBarMaxSettore, @NonNull SeekBar seekBarMinSettore,
      @NonNull Switch switchAbilitaSettore, @NonNull TextView textView29,
      @NonNull TextView textView30, @NonNull TextView textViewMaxSettore,
      @NonNull TextView textViewMinSettore) {
    this.rootView = rootView;
    this.cardViewAnnullaSettore = cardViewAnnullaSettore;
    this.cardViewRegolaSettore = cardViewRegolaSettore;
    this.constraintLayoutMaxSettore = constraintLayoutMaxSettore;
    this.constraintLayoutMinSettore = constraintLayoutMinSettore;
    this.imageView89 = imageView89;
    this.imageView899 = imageView899;
    this.nameSettore = nameSettore;
    this.seekBarMaxSettore = seekBarMaxSettore;
    this.seekBarMinSettore = seekBarMinSettore;
    this.switchAbilitaSettore = switchAbilitaSettore;
    this.textView29 = textView29;
    this.textView30 = textView30;
    this.textViewMaxSettore = textViewMaxSettore;
    this.textViewMinSettore = textViewMinSettore;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is attached
   * nowhere.
   */
  @NonNull
  public static DialogSettoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Gives parent to the inflater but always passes false, so the root can take layout params from
   * parent without being added; it is attached by hand only when asked, and then parent must be
   * non-null because addView is called on it.
   */
  @NonNull
  public static DialogSettoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_settore, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // A child missing from the inflated layout surfaces here as the NullPointerException thrown by
    // bind.
    return bind(root);
  }

  /**
   * Precondition: rootView must be a ConstraintLayout that holds all fourteen children. A missing
   * child raises NullPointerException; a root of another type raises ClassCastException at the
   * cast, but only after every child was found.
   */
  @NonNull
  public static DialogSettoreBinding bind(@NonNull View rootView) {
    // Look up each required child; on the first missing one, report its ID.
    int id;
    // id is assigned before each lookup, so after a break it still holds the ID that failed.
    // Example: if nameSettore and textView29 are both absent, the block stops at nameSettore, the
    // seventh check, and the message names it, never textView29.
    missingId: {
      id = R.id.cardViewAnnullaSettore;
      CardView cardViewAnnullaSettore = ViewBindings.findChildViewById(rootView, id);
      if (cardViewAnnullaSettore == null) {
        break missingId;
      }

      id = R.id.cardViewRegolaSettore;
      CardView cardViewRegolaSettore = ViewBindings.findChildViewById(rootView, id);
      if (cardViewRegolaSettore == null) {
        break missingId;
      }

      id = R.id.constraintLayoutMaxSettore;
      ConstraintLayout constraintLayoutMaxSettore = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutMaxSettore == null) {
        break missingId;
      }

      id = R.id.constraintLayoutMinSettore;
      ConstraintLayout constraintLayoutMinSettore = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutMinSettore == null) {
        break missingId;
      }

      id = R.id.imageView89;
      ImageView imageView89 = ViewBindings.findChildViewById(rootView, id);
      if (imageView89 == null) {
        break missingId;
      }

      id = R.id.imageView899;
      ImageView imageView899 = ViewBindings.findChildViewById(rootView, id);
      if (imageView899 == null) {
        break missingId;
      }

      id = R.id.nameSettore;
      TextView nameSettore = ViewBindings.findChildViewById(rootView, id);
      if (nameSettore == null) {
        break missingId;
      }

      id = R.id.seekBarMaxSettore;
      SeekBar seekBarMaxSettore = ViewBindings.findChildViewById(rootView, id);
      if (seekBarMaxSettore == null) {
        break missingId;
      }

      id = R.id.seekBarMinSettore;
      SeekBar seekBarMinSettore = ViewBindings.findChildViewById(rootView, id);
      if (seekBarMinSettore == null) {
        break missingId;
      }

      id = R.id.switchAbilitaSettore;
      Switch switchAbilitaSettore = ViewBindings.findChildViewById(rootView, id);
      if (switchAbilitaSettore == null) {
        break missingId;
      }

      id = R.id.textView29;
      TextView textView29 = ViewBindings.findChildViewById(rootView, id);
      if (textView29 == null) {
        break missingId;
      }

      id = R.id.textView30;
      TextView textView30 = ViewBindings.findChildViewById(rootView, id);
      if (textView30 == null) {
        break missingId;
      }

      id = R.id.textViewMaxSettore;
      TextView textViewMaxSettore = ViewBindings.findChildViewById(rootView, id);
      if (textViewMaxSettore == null) {
        break missingId;
      }

      id = R.id.textViewMinSettore;
      TextView textViewMinSettore = ViewBindings.findChildViewById(rootView, id);
      if (textViewMinSettore == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned non-null, so no field of the new binding
      // can be null.
      return new DialogSettoreBinding((ConstraintLayout) rootView, cardViewAnnullaSettore,
          cardViewRegolaSettore, constraintLayoutMaxSettore, constraintLayoutMinSettore, imageView89,
          imageView899, nameSettore, seekBarMaxSettore, seekBarMinSettore, switchAbilitaSettore,
          textView29, textView30, textViewMaxSettore, textViewMinSettore);
    }
    // getResourceName turns the numeric ID into its full resource name, so the message shows the
    // name of the missing view's ID rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
