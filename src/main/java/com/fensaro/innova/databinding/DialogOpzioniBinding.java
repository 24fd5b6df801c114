/*
 * Binds the views of the dialog_opzioni layout to typed final fields so callers reach each widget
 * without repeated id lookups. Both inflate overloads lead to bind, which looks up each required
 * child by id in a fixed order and then passes them all to the private constructor, with the root
 * cast to ConstraintLayout. A binding is only built when all twenty child views are found;
 * otherwise bind throws a NullPointerException naming the first missing id. Instances keep no
 * other state, and getRoot returns the view that was passed to bind.
 */
package com.fensaro.innova.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fensaro.innova.R;

public final class DialogOpzioniBinding implements ViewBinding {
  /**
   * Root of the inflated layout, exposed through getRoot. It is typed as ConstraintLayout because
   * bind casts the root view to that type before construction.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is final and assigned once in the constructor. Since bind refuses to
   * construct when any lookup returns null, none of these fields is null on a built binding.
   */
  @NonNull
  public final CardView cardViewCloseOpzioni;

  @NonNull
  public final CardView cardViewConfirmOpzioni;

  @NonNull
  public final ConstraintLayout constraintLayout5;

  @NonNull
  public final ConstraintLayout constraintLayout6;

  @NonNull
  public final EditText editTextIntegration;

  @NonNull
  public final EditText editTextNumberImpulsi;

  @NonNull
  public final ImageView imageView8;

  @NonNull
  public final ImageView imageView82;

  @NonNull
  public final SeekBar seekBarAccelerometro;

  @NonNull
  public final Spinner spinnerLeds;

  @NonNull
  public final Switch switchAccelerometro;

  @NonNull
  public final Switch switchAccelerometroAcceso;

  @NonNull
  public final Switch switchMicroondaGuadagno;

  @NonNull
  public final Switch switchOggettiStatici;

  @NonNull
  public final Switch switchOggettiStaticiAcceso;

  @NonNull
  public final TextView textView25;

  @NonNull
  public final TextView textView26;

  @NonNull
  public final TextView textView28;

  @NonNull
  public final TextView textView9;

  @NonNull
  public final TextView textViewAccelerometro;

  /**
   * Only bind calls this, after every lookup has succeeded. Arguments are passed by position, so
   * swapping two of the same type, such as the two CardViews or two Switches, would still compile
   * but bind the wrong widget to a field.
   */
  private DialogOpzioniBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardViewCloseOpzioni, @NonNull CardView cardViewConfirmOpzioni,
      @NonNull ConstraintLayout constraintLayout5, @NonNull ConstraintLayout constraintLayout6,
      @NonNull EditText editTextIntegration, @NonNull EditText editTextNumberImpulsi,
      @NonNull ImageView imageView8, @NonNull ImageView imageView82,
      @NonNull SeekBar seekBarAccelerometro, @NonNull Spinner spinnerLeds,
      @NonNull Switch switchAccelerometro, @NonNull Switch switchAccelerometroAcceso,
      @NonNull Switch switchMicroondaGuadagno, @NonNull Switch switchOggettiStatici,
      @NonNull Switch switchOggettiStaticiAcceso, @NonNull TextView textView25,
      @NonNull TextView textView26, @NonNull TextView textView28, @NonNull TextView textView9,
      @NonNull TextView textViewAccelerometro) {
    this.rootView = rootView;
    this.cardViewCloseOpzioni = cardViewCloseOpzioni;
    this.cardViewConfirmOpzioni = cardViewConfirmOpzioni;
    this.constraintLayout5 = constraintLayout5;
    this.constraintLayout6 = constraintLayout6;
    this.editTextIntegration = editTextIntegration;
    this.editTextNumberImpulsi = editTextNumberImpulsi;
    this.imageView8 = imageView8;
    this.imageView82 = imageView82;
    this.seekBarAccelerometro = seekBarAccelerometro;
    this.spinnerLeds = spinnerLeds;
    this.switchAccelerometro = switchAccelerometro;
    this.switchAccelerometroAcceso = switchAccelerometroAcceso;
    this.switchMicroondaGuadagno = switchMicroondaGuadagno;
    this.switchOggettiStatici = switchOggettiStatici;
    this.switchOggettiStaticiAcceso = switchOggettiStaticiAcceso;
    this.textView25 = textView25;
    this.textView26 = textView26;
    this.textView28 = textView28;
    this.textView9 = textView9;
    this.textViewAccelerometro = textViewAccelerometro;
  }

  /**
   * Narrows the ViewBinding return type to ConstraintLayout, so callers get the concrete root type
   * without casting.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOpzioniBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and false, so the returned root is not attached anywhere; the caller must
    // add it to a window or container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOpzioniBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attachToParent is true. That way this call
    // returns the layout's own root rather than the parent, and that root is the view handed to
    // bind.
    View root = inflater.inflate(R.layout.dialog_opzioni, parent, false);
    // When attachToParent is true, parent must be non-null, otherwise this addView call throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching. If a required view is missing, the exception leaves root already
    // added to parent.
    return bind(root);
  }

  /**
   * Works on any already-inflated tree whose descendants carry these ids, not only one produced by
   * inflate above.
   */
  @NonNull
  public static DialogOpzioniBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw below. The block can only
    // be left normally through the return at its end, so reaching the throw means id holds the
    // first id that was not found.
    missingId: {
      id = R.id.cardViewCloseOpzioni;
      CardView cardViewCloseOpzioni = ViewBindings.findChildViewById(rootView, id);
      if (cardViewCloseOpzioni == null) {
        break missingId;
      }

      id = R.id.cardViewConfirmOpzioni;
      CardView cardViewConfirmOpzioni = ViewBindings.findChildViewById(rootView, id);
      if (cardViewConfirmOpzioni == null) {
        break missingId;
      }

      id = R.id.constraintLayout5;
      ConstraintLayout constraintLayout5 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout5 == null) {
        break missingId;
      }

      id = R.id.constraintLayout6;
      ConstraintLayout constraintLayout6 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout6 == null) {
        break missingId;
      }

      id = R.id.editTextIntegration;
      EditText editTextIntegration = ViewBindings.findChildViewById(rootView, id);
      if (editTextIntegration == null) {
        break missingId;
      }

      id = R.id.editTextNumberImpulsi;
      EditText editTextNumberImpulsi = ViewBindings.findChildViewById(rootView, id);
      if (editTextNumberImpulsi == null) {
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

      id = R.id.seekBarAccelerometro;
      SeekBar seekBarAccelerometro = ViewBindings.findChildViewById(rootView, id);
      if (seekBarAccelerometro == null) {
        break missingId;
      }

      id = R.id.spinnerLeds;
      Spinner spinnerLeds = ViewBindings.findChildViewById(rootView, id);
      if (spinnerLeds == null) {
        break missingId;
      }

      id = R.id.switchAccelerometro;
      Switch switchAccelerometro = ViewBindings.findChildViewById(rootView, id);
      if (switchAccelerometro == null) {
        break missingId;
      }

      id = R.id.switchAccelerometroAcceso;
      Switch switchAccelerometroAcceso = ViewBindings.findChildViewById(rootView, id);
      if (switchAccelerometroAcceso == null) {
        break missingId;
      }

      id = R.id.switchMicroondaGuadagno;
      Switch switchMicroondaGuadagno = ViewBindings.findChildViewById(rootView, id);
      if (switchMicroondaGuadagno == null) {
        break missingId;
      }

      id = R.id.switchOggettiStatici;
      Switch switchOggettiStatici = ViewBindings.findChildViewById(rootView, id);
      if (switchOggettiStatici == null) {
        break missingId;
      }

      id = R.id.switchOggettiStaticiAcceso;
      Switch switchOggettiStaticiAcceso = ViewBindings.findChildViewById(rootView, id);
      if (switchOggettiStaticiAcceso == null) {
        break missingId;
      }

      id = R.id.textView25;
      TextView textView25 = ViewBindings.findChildViewById(rootView, id);
      if (textView25 == null) {
        break missingId;
      }

      id = R.id.textView26;
      TextView textView26 = ViewBindings.findChildViewById(rootView, id);
      if (textView26 == null) {
        break missingId;
      }

      id = R.id.textView28;
      TextView textView28 = ViewBindings.findChildViewById(rootView, id);
      if (textView28 == null) {
        break missingId;
      }

      id = R.id.textView9;
      TextView textView9 = ViewBindings.findChildViewById(rootView, id);
      if (textView9 == null) {
        break missingId;
      }

      id = R.id.textViewAccelerometro;
      TextView textViewAccelerometro = ViewBindings.findChildViewById(rootView, id);
      if (textViewAccelerometro == null) {
        break missingId;
      }

      // Assumes the layout root is a ConstraintLayout. A root of another type fails here with
      // ClassCastException, after all twenty child lookups have already succeeded.
      return new DialogOpzioniBinding((ConstraintLayout) rootView, cardViewCloseOpzioni,
          cardViewConfirmOpzioni, constraintLayout5, constraintLayout6, editTextIntegration,
          editTextNumberImpulsi, imageView8, imageView82, seekBarAccelerometro, spinnerLeds,
          switchAccelerometro, switchAccelerometroAcceso, switchMicroondaGuadagno,
          switchOggettiStatici, switchOggettiStaticiAcceso, textView25, textView26, textView28,
          textView9, textViewAccelerometro);
    }
    // Turns the int id into its full resource name for the message. For example, if textView26 is
    // absent, the sixteen lookups before it succeed, id still holds R.id.textView26 at the break,
    // and the message ends with that view's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    // Using NullPointerException signals a missing required view in the same way a null
    // dereference would, but with the offending id named in the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
