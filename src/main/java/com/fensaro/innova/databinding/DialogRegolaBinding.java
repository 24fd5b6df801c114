/*
 * Gives typed, ready-made references to the child views of the dialog_regola layout, so callers
 * need not look up each view by id. Either inflate overload inflates the layout, attaches it to a
 * parent only if asked, and passes the root to bind. bind looks up every child by id in a fixed
 * order and stops at the first one it cannot find, throwing an exception that names that id. When
 * every lookup succeeds, the private constructor stores each view once in a final field, so a
 * binding never changes after it is built.
 */
package com.fensaro.innova.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fensaro.bleconfigurator.utils.ProportionalSeekBar;
import com.fensaro.innova.R;

/**
 * Each public field is non-null once construction finishes, because bind reaches the constructor
 * only after every lookup has returned a view.
 */
public final class DialogRegolaBinding implements ViewBinding {
  /**
   * Kept as ConstraintLayout because bind casts the root to that type, so the layout's top element
   * must be a ConstraintLayout or bind fails after its lookups.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardViewCloseRegola;

  @NonNull
  public final CardView cardViewConfirmRegola;

  @NonNull
  public final ConstraintLayout constraintLayout7;

  @NonNull
  public final ConstraintLayout constraintLayout8;

  @NonNull
  public final ConstraintLayout constraintLayoutProporzionale;

  /**
   * Found by id alone, so anything about its contents (numeric input, limits relative to
   * editTextDistanceMin) is not enforced here and is up to the code that reads it.
   */
  @NonNull
  public final EditText editTextDistanceMax;

  @NonNull
  public final EditText editTextDistanceMin;

  @NonNull
  public final ImageView imageView8;

  @NonNull
  public final ImageView imageView82;

  @NonNull
  public final ImageView imageViewCar;

  @NonNull
  public final ImageView imageViewDog;

  @NonNull
  public final ImageView imageViewMan;

  /**
   * This is the one custom view type in the binding, from another package. bind assigns it
   * straight from the lookup, so a view of another class under this id fails with a
   * ClassCastException, not with the missing-view error.
   */
  @NonNull
  public final ProportionalSeekBar proportionalSeekBar;

  @NonNull
  public final RadioButton radioAmbLight;

  @NonNull
  public final RadioButton radioAmbMiddle;

  @NonNull
  public final RadioButton radioAmbNo;

  @NonNull
  public final RadioButton radioAmbStrong;

  @NonNull
  public final RadioButton radioFreqHigh;

  @NonNull
  public final RadioButton radioFreqLow;

  @NonNull
  public final RadioButton radioFreqMedium;

  /**
   * The radio groups and the radio buttons are looked up independently by their own ids, so this
   * class does not tie any button to a group.
   */
  @NonNull
  public final RadioGroup radioGroupAmbient;

  @NonNull
  public final RadioGroup radioGroupFrequencyReg;

  @NonNull
  public final RadioGroup radioGroupRevelation1;

  @NonNull
  public final RadioGroup radioGroupRevelation2;

  @NonNull
  public final RadioButton radioRev1Both;

  @NonNull
  public final RadioButton radioRev1Far;

  @NonNull
  public final RadioButton radioRev1Near;

  @NonNull
  public final RadioButton radioRev2Both;

  @NonNull
  public final RadioButton radioRev2Left;

  @NonNull
  public final RadioButton radioRev2Right;

  /**
   * The three plain SeekBars are separate lookups, and nothing here sets or checks their ranges or
   * progress.
   */
  @NonNull
  public final SeekBar seekBarDisqualifica;

  @NonNull
  public final SeekBar seekBarSpaziatura;

  @NonNull
  public final SeekBar seekBarStazionario;

  @NonNull
  public final Switch switchFortiDisturbi;

  @NonNull
  public final Switch switchMicroondaAttiva;

  @NonNull
  public final Switch switchPortata;

  @NonNull
  public final Switch switchProporzionale;

  @NonNull
  public final Switch switchVelocita;

  /**
   * The numbered TextViews follow the same rule as the named ones: each must be present in the
   * layout, or bind throws before any binding is made.
   */
  @NonNull
  public final TextView textView14;

  @NonNull
  public final TextView textView18;

  @NonNull
  public final TextView textView20;

  @NonNull
  public final TextView textView22;

  @NonNull
  public final TextView textView27;

  @NonNull
  public final TextView textView29;

  @NonNull
  public final TextView textView30;

  @NonNull
  public final TextView textViewDisqualifica;

  @NonNull
  public final TextView textViewProporzionale;

  @NonNull
  public final TextView textViewSpaziatura;

  @NonNull
  public final TextView textViewStazionario;

  /**
   * The constructor does no checks of its own and depends on bind having confirmed every argument
   * non-null. Its parameter order must match the argument order in bind's single call, because
   * several neighbouring parameters share a type and a swap would still compile.
   */
  private DialogRegolaBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardViewCloseRegola, @NonNull CardView cardViewConfirmRegola,
      @NonNull ConstraintLayout constraintLayout7, @NonNull ConstraintLayout constraintLayout8,
      @NonNull ConstraintLayout constraintLayoutProporzionale,
      @NonNull EditText editTextDistanceMax, @NonNull EditText editTextDistanceMin,
      @NonNull ImageView imageView8, @NonNull ImageView imageView82, @NonNull ImageView imageViewCar,
      @NonNull ImageView imageViewDog, @NonNull ImageView imageViewMan,
      @NonNull ProportionalSeekBar proportionalSeekBar, @NonNull RadioButton radioAmbLight,
      @NonNull RadioButton radioAmbMiddle, @NonNull RadioButton radioAmbNo,
      @NonNull RadioButton radioAmbStrong, @NonNull RadioButton radioFreqHigh,
      @NonNull RadioButton radioFreqLow, @NonNull RadioButton radioFreqMedium,
      @NonNull RadioGroup radioGroupAmbient, @NonNull RadioGroup radioGroupFrequencyReg,
      @NonNull RadioGroup radioGroupRevelation1, @NonNull RadioGroup radioGroupRevelation2,
      @NonNull RadioButton radioRev1Both, @NonNull RadioButton radioRev1Far,
      @NonNull RadioButton radioRev1Near, @NonNull RadioButton radioRev2Both,
      @NonNull RadioButton radioRev2Left, @NonNull RadioButton radioRev2Right,
      @NonNull SeekBar seekBarDisqualifica, @NonNull SeekBar seekBarSpaziatura,
      @NonNull SeekBar seekBarStazionario, @NonNull Switch switchFortiDisturbi,
      @NonNull Switch switchMicroondaAttiva, @NonNull Switch switchPortata,
      @NonNull Switch switchProporzionale, @NonNull Switch switchVelocita,
      @NonNull TextView textView14, @NonNull TextView textView18, @NonNull TextView textView20,
      @NonNull TextView textView22, @NonNull TextView textView27, @NonNull TextView textView29,
      @NonNull TextView textView30, @NonNull TextView textViewDisqualifica,
      @NonNull TextView textViewProporzionale, @NonNull TextView textViewSpaziatura,
      @NonNull TextView textViewStazionario) {
    // Plain field copies with no side effects, so their order has no effect.
    this.rootView = rootView;
    this.cardViewCloseRegola = cardViewCloseRegola;
    this.cardViewConfirmRegola = cardViewConfirmRegola;
    this.constraintLayout7 = constraintLayout7;
    this.constraintLayout8 = constraintLayout8;
    this.constraintLayoutProporzionale = constraintLayoutProporzionale;
    this.editTextDistanceMax = editTextDistanceMax;
    this.editTextDistanceMin = editTextDistanceMin;
    this.imageView8 = imageView8;
    this.imageView82 = imageView82;
    this.imageViewCar = imageViewCar;
    this.imageViewDog = imageViewDog;
    this.imageViewMan = imageViewMan;
    this.proportionalSeekBar = proportionalSeekBar;
    this.radioAmbLight = radioAmbLight;
    this.radioAmbMiddle = radioAmbMiddle;
    this.radioAmbNo = radioAmbNo;
    this.radioAmbStrong = radioAmbStrong;
    this.radioFreqHigh = radioFreqHigh;
    this.radioFreqLow = radioFreqLow;
    this.radioFreqMedium = radioFreqMedium;
    this.radioGroupAmbient = radioGroupAmbient;
    this.radioGroupFrequencyReg = radioGroupFrequencyReg;
    this.radioGroupRevelation1 = radioGroupRevelation1;
    this.radioGroupRevelation2 = radioGroupRevelation2;
    this.radioRev1Both = radioRev1Both;
    this.radioRev1Far = radioRev1Far;
    this.radioRev1Near = radioRev1Near;
    this.radioRev2Both = radioRev2Both;
    this.radioRev2Left = radioRev2Left;
    this.radioRev2Right = radioRev2Right;
    this.seekBarDisqualifica = seekBarDisqualifica;
    this.seekBarSpaziatura = seekBarSpaziatura;
    this.seekBarStazionario = seekBarStazionario;
    this.switchFortiDisturbi = switchFortiDisturbi;
    this.switchMicroondaAttiva = switchMicroondaAttiva;
    this.switchPortata = switchPortata;
    this.switchProporzionale = switchProporzionale;
    this.switchVelocita = switchVelocita;
    this.textView14 = textView14;
    this.textView18 = textView18;
    this.textView20 = textView20;
    this.textView22 = textView22;
    this.textView27 = textView27;
    this.textView29 = textView29;
    this.textView30 = textView30;
    this.textViewDisqualifica = textViewDisqualifica;
    this.textViewProporzionale = textViewProporzionale;
    this.textViewSpaziatura = textViewSpaziatura;
    this.textViewStazionario = textViewStazionario;
  }

  /**
   * Returns the same root instance on every call; it is the view that holds all the fields below
   * it.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the layout is inflated on its own. With no parent,
   * LayoutInflater does not build layout params from the root element's layout attributes.
   */
  @NonNull
  public static DialogRegolaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With a parent given, inflation can build layout params that suit it, and attachToParent
   * decides whether the view is also added to it.
   */
  @NonNull
  public static DialogRegolaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, so LayoutInflater returns the layout's own root
    // and not the parent. Adding the view by hand afterwards keeps the value passed to bind the
    // right type.
    View root = inflater.inflate(R.layout.dialog_regola, parent, false);
    // A true attachToParent needs a non-null parent; with null, the addView call below throws a
    // NullPointerException before any binding is made.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach, so a missing child view throws once the root is already in
    // the parent.
    return bind(root);
  }

  /**
   * Accepts any already-inflated view, such as one from a dialog or an adapter, provided its
   * subtree holds every required id. Each call does all lookups again and returns a new binding.
   */
  @NonNull
  public static DialogRegolaBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out with its id kept for the error message.
    int id;
    // The labelled block acts as a jump target: every failed lookup leaves id set to the view that
    // was not found, and only a complete pass reaches the return inside the block.
    missingId: {
      // The id is stored before each lookup so that the failure path reports the right view. If,
      // for example, both cardViewConfirmRegola and textView30 are absent, the message names
      // cardViewConfirmRegola because it is checked first.
      id = R.id.cardViewCloseRegola;
      // findChildViewById searches below the given root for the id and returns null when nothing
      // matches; the type is inferred from the variable, so a view of the wrong class under this
      // id fails on assignment.
      CardView cardViewCloseRegola = ViewBindings.findChildViewById(rootView, id);
      if (cardViewCloseRegola == null) {
        break missingId;
      }

      id = R.id.cardViewConfirmRegola;
      CardView cardViewConfirmRegola = ViewBindings.findChildViewById(rootView, id);
      if (cardViewConfirmRegola == null) {
        break missingId;
      }

      id = R.id.constraintLayout7;
      ConstraintLayout constraintLayout7 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout7 == null) {
        break missingId;
      }

      id = R.id.constraintLayout8;
      ConstraintLayout constraintLayout8 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout8 == null) {
        break missingId;
      }

      id = R.id.constraintLayoutProporzionale;
      ConstraintLayout constraintLayoutProporzionale = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutProporzionale == null) {
        break missingId;
      }

      id = R.id.editTextDistanceMax;
      EditText editTextDistanceMax = ViewBindings.findChildViewById(rootView, id);
      if (editTextDistanceMax == null) {
        break missingId;
      }

      id = R.id.editTextDistanceMin;
      EditText editTextDistanceMin = ViewBindings.findChildViewById(rootView, id);
      if (editTextDistanceMin == null) {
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

      id = R.id.imageViewCar;
      ImageView imageViewCar = ViewBindings.findChildViewById(rootView, id);
      if (imageViewCar == null) {
        break missingId;
      }

      id = R.id.imageViewDog;
      ImageView imageViewDog = ViewBindings.findChildViewById(rootView, id);
      if (imageViewDog == null) {
        break missingId;
      }

      id = R.id.imageViewMan;
      ImageView imageViewMan = ViewBindings.findChildViewById(rootView, id);
      if (imageViewMan == null) {
        break missingId;
      }

      id = R.id.proportionalSeekBar;
      // The inferred type here is ProportionalSeekBar, so the XML must declare this custom class
      // or one derived from it; a plain SeekBar under this id throws a ClassCastException.
      ProportionalSeekBar proportionalSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (proportionalSeekBar == null) {
        break missingId;
      }

      id = R.id.radioAmbLight;
      RadioButton radioAmbLight = ViewBindings.findChildViewById(rootView, id);
      if (radioAmbLight == null) {
        break missingId;
      }

      id = R.id.radioAmbMiddle;
      RadioButton radioAmbMiddle = ViewBindings.findChildViewById(rootView, id);
      if (radioAmbMiddle == null) {
        break missingId;
      }

      id = R.id.radioAmbNo;
      RadioButton radioAmbNo = ViewBindings.findChildViewById(rootView, id);
      if (radioAmbNo == null) {
        break missingId;
      }

      id = R.id.radioAmbStrong;
      RadioButton radioAmbStrong = ViewBindings.findChildViewById(rootView, id);
      if (radioAmbStrong == null) {
        break missingId;
      }

      id = R.id.radioFreqHigh;
      RadioButton radioFreqHigh = ViewBindings.findChildViewById(rootView, id);
      if (radioFreqHigh == null) {
        break missingId;
      }

      id = R.id.radioFreqLow;
      RadioButton radioFreqLow = ViewBindings.findChildViewById(rootView, id);
      if (radioFreqLow == null) {
        break missingId;
      }

      id = R.id.radioFreqMedium;
      RadioButton radioFreqMedium = ViewBindings.findChildViewById(rootView, id);
      if (radioFreqMedium == null) {
        break missingId;
      }

      // Groups are checked after their buttons. A layout missing both a group and one of its
      // buttons therefore reports the button first.
      id = R.id.radioGroupAmbient;
      RadioGroup radioGroupAmbient = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupAmbient == null) {
        break missingId;
      }

      id = R.id.radioGroupFrequencyReg;
      RadioGroup radioGroupFrequencyReg = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupFrequencyReg == null) {
        break missingId;
      }

      id = R.id.radioGroupRevelation1;
      RadioGroup radioGroupRevelation1 = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupRevelation1 == null) {
        break missingId;
      }

      id = R.id.radioGroupRevelation2;
      RadioGroup radioGroupRevelation2 = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupRevelation2 == null) {
        break missingId;
      }

      id = R.id.radioRev1Both;
      RadioButton radioRev1Both = ViewBindings.findChildViewById(rootView, id);
      if (radioRev1Both == null) {
        break missingId;
      }

      id = R.id.radioRev1Far;
      RadioButton radioRev1Far = ViewBindings.findChildViewById(rootView, id);
      if (radioRev1Far == null) {
        break missingId;
      }

      id = R.id.radioRev1Near;
      RadioButton radioRev1Near = ViewBindings.findChildViewById(rootView, id);
      if (radioRev1Near == null) {
        break missingId;
      }

      id = R.id.radioRev2Both;
      RadioButton radioRev2Both = ViewBindings.findChildViewById(rootView, id);
      if (radioRev2Both == null) {
        break missingId;
      }

      id = R.id.radioRev2Left;
      RadioButton radioRev2Left = ViewBindings.findChildViewById(rootView, id);
      if (radioRev2Left == null) {
        break missingId;
      }

      id = R.id.radioRev2Right;
      RadioButton radioRev2Right = ViewBindings.findChildViewById(rootView, id);
      if (radioRev2Right == null) {
        break missingId;
      }

      // The order of checks affects only which id the error names, never the finished binding.
      id = R.id.seekBarDisqualifica;
      SeekBar seekBarDisqualifica = ViewBindings.findChildViewById(rootView, id);
      if (seekBarDisqualifica == null) {
        break missingId;
      }

      id = R.id.seekBarSpaziatura;
      SeekBar seekBarSpaziatura = ViewBindings.findChildViewById(rootView, id);
      if (seekBarSpaziatura == null) {
        break missingId;
      }

      id = R.id.seekBarStazionario;
      SeekBar seekBarStazionario = ViewBindings.findChildViewById(rootView, id);
      if (seekBarStazionario == null) {
        break missingId;
      }

      id = R.id.switchFortiDisturbi;
      Switch switchFortiDisturbi = ViewBindings.findChildViewById(rootView, id);
      if (switchFortiDisturbi == null) {
        break missingId;
      }

      id = R.id.switchMicroondaAttiva;
      Switch switchMicroondaAttiva = ViewBindings.findChildViewById(rootView, id);
      if (switchMicroondaAttiva == null) {
        break missingId;
      }

      id = R.id.switchPortata;
      Switch switchPortata = ViewBindings.findChildViewById(rootView, id);
      if (switchPortata == null) {
        break missingId;
      }

      id = R.id.switchProporzionale;
      Switch switchProporzionale = ViewBindings.findChildViewById(rootView, id);
      if (switchProporzionale == null) {
        break missingId;
      }

      id = R.id.switchVelocita;
      Switch switchVelocita = ViewBindings.findChildViewById(rootView, id);
      if (switchVelocita == null) {
        break missingId;
      }

      // The TextViews are checked last, so a bad id in this final stretch is found only after
      // every earlier view has been looked up.
      id = R.id.textView14;
      TextView textView14 = ViewBindings.findChildViewById(rootView, id);
      if (textView14 == null) {
        break missingId;
      }

      id = R.id.textView18;
      TextView textView18 = ViewBindings.findChildViewById(rootView, id);
      if (textView18 == null) {
        break missingId;
      }

      id = R.id.textView20;
      TextView textView20 = ViewBindings.findChildViewById(rootView, id);
      if (textView20 == null) {
        break missingId;
      }

      id = R.id.textView22;
      TextView textView22 = ViewBindings.findChildViewById(rootView, id);
      if (textView22 == null) {
        break missingId;
      }

      id = R.id.textView27;
      TextView textView27 = ViewBindings.findChildViewById(rootView, id);
      if (textView27 == null) {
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

      id = R.id.textViewDisqualifica;
      TextView textViewDisqualifica = ViewBindings.findChildViewById(rootView, id);
      if (textViewDisqualifica == null) {
        break missingId;
      }

      id = R.id.textViewProporzionale;
      TextView textViewProporzionale = ViewBindings.findChildViewById(rootView, id);
      if (textViewProporzionale == null) {
        break missingId;
      }

      id = R.id.textViewSpaziatura;
      TextView textViewSpaziatura = ViewBindings.findChildViewById(rootView, id);
      if (textViewSpaziatura == null) {
        break missingId;
      }

      // This is the last required lookup; passing it means all the views the constructor needs are
      // in hand.
      id = R.id.textViewStazionario;
      TextView textViewStazionario = ViewBindings.findChildViewById(rootView, id);
      if (textViewStazionario == null) {
        break missingId;
      }

      // The root is cast here only after every child has been found, so a root that is not a
      // ConstraintLayout throws a ClassCastException, not the missing-view error. The argument
      // list must line up with the constructor's parameter order.
      return new DialogRegolaBinding((ConstraintLayout) rootView, cardViewCloseRegola,
          cardViewConfirmRegola, constraintLayout7, constraintLayout8,
          constraintLayoutProporzionale, editTextDistanceMax, editTextDistanceMin, imageView8,
          imageView82, imageViewCar, imageViewDog, imageViewMan, proportionalSeekBar,
          radioAmbLight, radioAmbMiddle, radioAmbNo, radioAmbStrong, radioFreqHigh, radioFreqLow,
          radioFreqMedium, radioGroupAmbient, radioGroupFrequencyReg, radioGroupRevelation1,
          radioGroupRevelation2, radioRev1Both, radioRev1Far, radioRev1Near, radioRev2Both,
          radioRev2Left, radioRev2Right, seekBarDisqualifica, seekBarSpaziatura, seekBarStazionario,
          switchFortiDisturbi, switchMicroondaAttiva, switchPortata, switchProporzionale,
          switchVelocita, textView14, textView18, textView20, textView22, textView27, textView29,
          textView30, textViewDisqualifica, textViewProporzionale, textViewSpaziatura,
          textViewStazionario);
    }
    // Reached only through a break, with id holding the first view that was not found.
    // getResourceName turns the int into its full resource name, so the message is readable and
    // not a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException whose message names the missing view's full
    // resource name, so a layout/binding mismatch shows up at bind time and not later on a field
    // access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
