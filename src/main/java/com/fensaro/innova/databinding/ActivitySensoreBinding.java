/*
 * Binds the views of the activity_sensore layout to typed, final fields so callers can reach each
 * widget without looking it up by ID. Both inflate methods end in bind. bind looks up every
 * required child by resource ID in a fixed sequence and hands the found views to the private
 * constructor, which only stores them. If any lookup returns null, no binding object is created,
 * and bind throws a NullPointerException naming the missing ID. Once built, the object holds no
 * other state, and each field keeps referring to the same view.
 */
package com.fensaro.innova.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fensaro.innova.R;

public final class ActivitySensoreBinding implements ViewBinding {
    /**
     * Holds the view passed to bind, cast to ConstraintLayout. It is private and exposed only
     * through getRoot, so it is the view to hand to setContentView or to add to a parent.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Typed as ConstraintLayout, not CardView, unlike the cardView fields below, so code that
     * calls CardView methods on it will not compile.
     */
    @NonNull
    public final ConstraintLayout cardRegola;

    /**
     * Also a ConstraintLayout. If the layout loses the view with this ID, bind throws instead of
     * returning a binding.
     */
    @NonNull
    public final ConstraintLayout cardSnapshot;

    /**
     * The CardView fields down to cardViewUpload appear in the same alphabetical order in which
     * bind looks them up, so a field's position here matches its lookup position there.
     */
    @NonNull
    public final CardView cardViewDisconnessione;

    @NonNull
    public final CardView cardViewDownload;

    @NonNull
    public final CardView cardViewDownloadFirm;

    @NonNull
    public final CardView cardViewOpzioni;

    @NonNull
    public final CardView cardViewRegola;

    @NonNull
    public final CardView cardViewSettori;

    @NonNull
    public final CardView cardViewSnapshot;

    @NonNull
    public final CardView cardViewTest;

    @NonNull
    public final CardView cardViewTestSnap;

    @NonNull
    public final CardView cardViewTop;

    @NonNull
    public final CardView cardViewUpload;

    /**
     * Each of these ConstraintLayout fields is tied to exactly one R.id constant of the same name,
     * used for its lookup in bind.
     */
    @NonNull
    public final ConstraintLayout constraintLayout10;

    @NonNull
    public final ConstraintLayout constraintLayout2;

    @NonNull
    public final ConstraintLayout constraintLayout9;

    @NonNull
    public final ConstraintLayout constraintLayout91;

    @NonNull
    public final ConstraintLayout constraintLayout912;

    @NonNull
    public final ConstraintLayout constraintLayoutFirmMsg;

    /**
     * getText on these EditText fields yields an Editable, so callers that need a number or
     * address value must parse the text themselves.
     */
    @NonNull
    public final EditText editTextCode;

    @NonNull
    public final EditText editTextCodeAddress;

    @NonNull
    public final EditText editTextCodeFirmw;

    /**
     * bind looks up each ImageView by the exact ID matching its field name, so imageView8 and
     * imageView8F are distinct views with distinct IDs.
     */
    @NonNull
    public final ImageView imageView8;

    @NonNull
    public final ImageView imageView81;

    @NonNull
    public final ImageView imageView82;

    @NonNull
    public final ImageView imageView837;

    @NonNull
    public final ImageView imageView84;

    @NonNull
    public final ImageView imageView85;

    @NonNull
    public final ImageView imageView8599;

    @NonNull
    public final ImageView imageView86;

    @NonNull
    public final ImageView imageView88;

    @NonNull
    public final ImageView imageView8F;

    @NonNull
    public final ImageView imageViewDebug;

    @NonNull
    public final ImageView imageViewTypeDetector;

    /**
     * This is the only Spinner field. No adapter, selection or listener is set here, so it shows
     * no entries until the activity attaches an adapter.
     */
    @NonNull
    public final Spinner spinnerBaud;

    /**
     * Like every field here, the TextView fields are public and final: callers can change a view's
     * text or visibility but cannot point a field at another view.
     */
    @NonNull
    public final TextView textView10;

    @NonNull
    public final TextView textView11;

    @NonNull
    public final TextView textView111;

    @NonNull
    public final TextView textView1112;

    @NonNull
    public final TextView textView13;

    @NonNull
    public final TextView textView16;

    @NonNull
    public final TextView textView17;

    @NonNull
    public final TextView textView21;

    @NonNull
    public final TextView textView7;

    @NonNull
    public final TextView textView71;

    @NonNull
    public final TextView textView72;

    @NonNull
    public final TextView textView737;

    @NonNull
    public final TextView textView74;

    @NonNull
    public final TextView textView75;

    @NonNull
    public final TextView textView7599;

    @NonNull
    public final TextView textView76;

    @NonNull
    public final TextView textView78;

    @NonNull
    public final TextView textView7F;

    @NonNull
    public final TextView textView8;

    @NonNull
    public final TextView textViewDetectorType;

    /**
     * This view is last both in the constructor's parameter list and in bind's lookup order, so a
     * view added after it must be appended in both places and in the final constructor call.
     */
    @NonNull
    public final TextView textViewFirmMsg;

    /**
     * Only stores references and checks nothing, relying on bind to have found every view first.
     * Many parameters share a type, so swapping two arguments of one type in the call from bind
     * compiles silently and binds the wrong widget.
     */
    private ActivitySensoreBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout cardRegola,
            @NonNull ConstraintLayout cardSnapshot,
            @NonNull CardView cardViewDisconnessione,
            @NonNull CardView cardViewDownload,
            @NonNull CardView cardViewDownloadFirm,
            @NonNull CardView cardViewOpzioni,
            @NonNull CardView cardViewRegola,
            @NonNull CardView cardViewSettori,
            @NonNull CardView cardViewSnapshot,
            @NonNull CardView cardViewTest,
            @NonNull CardView cardViewTestSnap,
            @NonNull CardView cardViewTop,
            @NonNull CardView cardViewUpload,
            @NonNull ConstraintLayout constraintLayout10,
            @NonNull ConstraintLayout constraintLayout2,
            @NonNull ConstraintLayout constraintLayout9,
            @NonNull ConstraintLayout constraintLayout91,
            @NonNull ConstraintLayout constraintLayout912,
            @NonNull ConstraintLayout constraintLayoutFirmMsg,
            @NonNull EditText editTextCode,
            @NonNull EditText editTextCodeAddress,
            @NonNull EditText editTextCodeFirmw,
            @NonNull ImageView imageView8,
            @NonNull ImageView imageView81,
            @NonNull ImageView imageView82,
            @NonNull ImageView imageView837,
            @NonNull ImageView imageView84,
            @NonNull ImageView imageView85,
            @NonNull ImageView imageView8599,
            @NonNull ImageView imageView86,
            @NonNull ImageView imageView88,
            @NonNull ImageView imageView8F,
            @NonNull ImageView imageViewDebug,
            @NonNull ImageView imageViewTypeDetector,
            @NonNull Spinner spinnerBaud,
            @NonNull TextView textView10,
            @NonNull TextView textView11,
            @NonNull TextView textView111,
            @NonNull TextView textView1112,
            @NonNull TextView textView13,
            @NonNull TextView textView16,
            @NonNull TextView textView17,
            @NonNull TextView textView21,
            @NonNull TextView textView7,
            @NonNull TextView textView71,
            @NonNull TextView textView72,
            @NonNull TextView textView737,
            @NonNull TextView textView74,
            @NonNull TextView textView75,
            @NonNull TextView textView7599,
            @NonNull TextView textView76,
            @NonNull TextView textView78,
            @NonNull TextView textView7F,
            @NonNull TextView textView8,
            @NonNull TextView textViewDetectorType,
            @NonNull TextView textViewFirmMsg) {
        // rootView is the only field not found through a lookup, since bind receives it directly.
        this.rootView = rootView;
        // Each assignment copies a reference only; the views stay part of the hierarchy under
        // rootView.
        this.cardRegola = cardRegola;
        this.cardSnapshot = cardSnapshot;
        this.cardViewDisconnessione = cardViewDisconnessione;
        this.cardViewDownload = cardViewDownload;
        this.cardViewDownloadFirm = cardViewDownloadFirm;
        this.cardViewOpzioni = cardViewOpzioni;
        this.cardViewRegola = cardViewRegola;
        this.cardViewSettori = cardViewSettori;
        this.cardViewSnapshot = cardViewSnapshot;
        this.cardViewTest = cardViewTest;
        this.cardViewTestSnap = cardViewTestSnap;
        this.cardViewTop = cardViewTop;
        this.cardViewUpload = cardViewUpload;
        this.constraintLayout10 = constraintLayout10;
        this.constraintLayout2 = constraintLayout2;
        this.constraintLayout9 = constraintLayout9;
        this.constraintLayout91 = constraintLayout91;
        this.constraintLayout912 = constraintLayout912;
        this.constraintLayoutFirmMsg = constraintLayoutFirmMsg;
        this.editTextCode = editTextCode;
        this.editTextCodeAddress = editTextCodeAddress;
        this.editTextCodeFirmw = editTextCodeFirmw;
        this.imageView8 = imageView8;
        this.imageView81 = imageView81;
        this.imageView82 = imageView82;
        this.imageView837 = imageView837;
        this.imageView84 = imageView84;
        this.imageView85 = imageView85;
        this.imageView8599 = imageView8599;
        this.imageView86 = imageView86;
        this.imageView88 = imageView88;
        this.imageView8F = imageView8F;
        this.imageViewDebug = imageViewDebug;
        this.imageViewTypeDetector = imageViewTypeDetector;
        this.spinnerBaud = spinnerBaud;
        this.textView10 = textView10;
        this.textView11 = textView11;
        this.textView111 = textView111;
        this.textView1112 = textView1112;
        this.textView13 = textView13;
        this.textView16 = textView16;
        this.textView17 = textView17;
        this.textView21 = textView21;
        this.textView7 = textView7;
        this.textView71 = textView71;
        this.textView72 = textView72;
        this.textView737 = textView737;
        this.textView74 = textView74;
        this.textView75 = textView75;
        this.textView7599 = textView7599;
        this.textView76 = textView76;
        this.textView78 = textView78;
        this.textView7F = textView7F;
        this.textView8 = textView8;
        this.textViewDetectorType = textViewDetectorType;
        this.textViewFirmMsg = textViewFirmMsg;
    }

    /**
     * Returns the same object on each call; no view is created or inflated here.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Without a parent, the inflater cannot build layout params for the root from the layout
     * file's layout_ attributes. The root comes back unattached, so the caller must attach it, for
     * example via setContentView, before it appears on screen.
     */
    @NonNull
    public static ActivitySensoreBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing false with a null parent takes the path that never touches parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySensoreBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always inflates detached, passing false even when attachToParent is true. With true,
        // LayoutInflater would return the parent instead of the layout's root, and bind would then
        // search and cast the wrong view. Passing parent still lets the inflater build matching
        // layout params for the root.
        View root = inflater.inflate(R.layout.activity_sensore, parent, false);
        // When attachToParent is true, parent is used directly, so the caller must pass a non-null
        // parent in that case. Attachment happens before bind, so if bind then throws, the root
        // stays attached to parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // All lookups happen in bind; inflate adds no checks of its own.
        return bind(root);
    }

    /**
     * Works on any view already holding this layout, not only one returned by inflate. rootView
     * must be that layout's root and a ConstraintLayout, or the cast in the final return throws
     * ClassCastException. Because all lookups run before that cast, a missing view is reported
     * before a wrong root type.
     */
    @NonNull
    public static ActivitySensoreBinding bind(@NonNull View rootView) {
        // Stops at the first missing view and reports its resource ID.
        int id;
        // The labeled block lets each failed lookup leave with a single break. Leaving the block
        // skips the return and reaches the throw with id still holding the ID that was being
        // looked up.
        missingId: {
            // id is assigned before each lookup, not after, so at any break it names the view just
            // sought. Example: if cardRegola is found but cardSnapshot is not, id equals
            // R.id.cardSnapshot when the break runs, and the message names cardSnapshot.
            id = R.id.cardRegola;
            // findChildViewById searches below rootView for the ID and returns null if nothing
            // matches. Its result type is inferred from the variable, so a view with this ID but
            // of another class fails here with ClassCastException rather than returning null.
            ConstraintLayout cardRegola = ViewBindings.findChildViewById(rootView, id);
            if (cardRegola == null) {
                break missingId;
            }

            // Each lookup below follows the same three steps in the constructor's parameter order,
            // so the first missing view in that order is the one reported, even if later ones are
            // missing too.
            id = R.id.cardSnapshot;
            ConstraintLayout cardSnapshot = ViewBindings.findChildViewById(rootView, id);
            if (cardSnapshot == null) {
                break missingId;
            }

            // If more than one view below the root carries this ID, the lookup returns the first
            // one it reaches, and only that one is bound.
            id = R.id.cardViewDisconnessione;
            CardView cardViewDisconnessione = ViewBindings.findChildViewById(rootView, id);
            if (cardViewDisconnessione == null) {
                break missingId;
            }

            id = R.id.cardViewDownload;
            CardView cardViewDownload = ViewBindings.findChildViewById(rootView, id);
            if (cardViewDownload == null) {
                break missingId;
            }

            id = R.id.cardViewDownloadFirm;
            CardView cardViewDownloadFirm = ViewBindings.findChildViewById(rootView, id);
            if (cardViewDownloadFirm == null) {
                break missingId;
            }

            id = R.id.cardViewOpzioni;
            CardView cardViewOpzioni = ViewBindings.findChildViewById(rootView, id);
            if (cardViewOpzioni == null) {
                break missingId;
            }

            id = R.id.cardViewRegola;
            CardView cardViewRegola = ViewBindings.findChildViewById(rootView, id);
            if (cardViewRegola == null) {
                break missingId;
            }

            id = R.id.cardViewSettori;
            CardView cardViewSettori = ViewBindings.findChildViewById(rootView, id);
            if (cardViewSettori == null) {
                break missingId;
            }

            id = R.id.cardViewSnapshot;
            CardView cardViewSnapshot = ViewBindings.findChildViewById(rootView, id);
            if (cardViewSnapshot == null) {
                break missingId;
            }

            id = R.id.cardViewTest;
            CardView cardViewTest = ViewBindings.findChildViewById(rootView, id);
            if (cardViewTest == null) {
                break missingId;
            }

            id = R.id.cardViewTestSnap;
            CardView cardViewTestSnap = ViewBindings.findChildViewById(rootView, id);
            if (cardViewTestSnap == null) {
                break missingId;
            }

            id = R.id.cardViewTop;
            CardView cardViewTop = ViewBindings.findChildViewById(rootView, id);
            if (cardViewTop == null) {
                break missingId;
            }

            id = R.id.cardViewUpload;
            CardView cardViewUpload = ViewBindings.findChildViewById(rootView, id);
            if (cardViewUpload == null) {
                break missingId;
            }

            // The constraintLayout lookups check only ID and type. The children of these
            // containers are looked up separately below by their own IDs.
            id = R.id.constraintLayout10;
            ConstraintLayout constraintLayout10 = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout10 == null) {
                break missingId;
            }

            id = R.id.constraintLayout2;
            ConstraintLayout constraintLayout2 = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout2 == null) {
                break missingId;
            }

            id = R.id.constraintLayout9;
            ConstraintLayout constraintLayout9 = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout9 == null) {
                break missingId;
            }

            id = R.id.constraintLayout91;
            ConstraintLayout constraintLayout91 = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout91 == null) {
                break missingId;
            }

            id = R.id.constraintLayout912;
            ConstraintLayout constraintLayout912 = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout912 == null) {
                break missingId;
            }

            id = R.id.constraintLayoutFirmMsg;
            ConstraintLayout constraintLayoutFirmMsg = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayoutFirmMsg == null) {
                break missingId;
            }

            // The EditText lookups return the views exactly as inflated; bind sets no text or
            // input settings on them.
            id = R.id.editTextCode;
            EditText editTextCode = ViewBindings.findChildViewById(rootView, id);
            if (editTextCode == null) {
                break missingId;
            }

            id = R.id.editTextCodeAddress;
            EditText editTextCodeAddress = ViewBindings.findChildViewById(rootView, id);
            if (editTextCodeAddress == null) {
                break missingId;
            }

            id = R.id.editTextCodeFirmw;
            EditText editTextCodeFirmw = ViewBindings.findChildViewById(rootView, id);
            if (editTextCodeFirmw == null) {
                break missingId;
            }

            id = R.id.imageView8;
            ImageView imageView8 = ViewBindings.findChildViewById(rootView, id);
            if (imageView8 == null) {
                break missingId;
            }

            id = R.id.imageView81;
            ImageView imageView81 = ViewBindings.findChildViewById(rootView, id);
            if (imageView81 == null) {
                break missingId;
            }

            id = R.id.imageView82;
            ImageView imageView82 = ViewBindings.findChildViewById(rootView, id);
            if (imageView82 == null) {
                break missingId;
            }

            id = R.id.imageView837;
            ImageView imageView837 = ViewBindings.findChildViewById(rootView, id);
            if (imageView837 == null) {
                break missingId;
            }

            id = R.id.imageView84;
            ImageView imageView84 = ViewBindings.findChildViewById(rootView, id);
            if (imageView84 == null) {
                break missingId;
            }

            id = R.id.imageView85;
            ImageView imageView85 = ViewBindings.findChildViewById(rootView, id);
            if (imageView85 == null) {
                break missingId;
            }

            id = R.id.imageView8599;
            ImageView imageView8599 = ViewBindings.findChildViewById(rootView, id);
            if (imageView8599 == null) {
                break missingId;
            }

            id = R.id.imageView86;
            ImageView imageView86 = ViewBindings.findChildViewById(rootView, id);
            if (imageView86 == null) {
                break missingId;
            }

            id = R.id.imageView88;
            ImageView imageView88 = ViewBindings.findChildViewById(rootView, id);
            if (imageView88 == null) {
                break missingId;
            }

            id = R.id.imageView8F;
            ImageView imageView8F = ViewBindings.findChildViewById(rootView, id);
            if (imageView8F == null) {
                break missingId;
            }

            id = R.id.imageViewDebug;
            ImageView imageViewDebug = ViewBindings.findChildViewById(rootView, id);
            if (imageViewDebug == null) {
                break missingId;
            }

            id = R.id.imageViewTypeDetector;
            ImageView imageViewTypeDetector = ViewBindings.findChildViewById(rootView, id);
            if (imageViewTypeDetector == null) {
                break missingId;
            }

            // A view with this ID but of a class other than Spinner fails at this assignment with
            // ClassCastException, not with the missing-view message.
            id = R.id.spinnerBaud;
            Spinner spinnerBaud = ViewBindings.findChildViewById(rootView, id);
            if (spinnerBaud == null) {
                break missingId;
            }

            // A layout change that drops any one of these TextViews makes bind throw for the whole
            // layout, even though every other view exists.
            id = R.id.textView10;
            TextView textView10 = ViewBindings.findChildViewById(rootView, id);
            if (textView10 == null) {
                break missingId;
            }

            id = R.id.textView11;
            TextView textView11 = ViewBindings.findChildViewById(rootView, id);
            if (textView11 == null) {
                break missingId;
            }

            id = R.id.textView111;
            TextView textView111 = ViewBindings.findChildViewById(rootView, id);
            if (textView111 == null) {
                break missingId;
            }

            id = R.id.textView1112;
            TextView textView1112 = ViewBindings.findChildViewById(rootView, id);
            if (textView1112 == null) {
                break missingId;
            }

            id = R.id.textView13;
            TextView textView13 = ViewBindings.findChildViewById(rootView, id);
            if (textView13 == null) {
                break missingId;
            }

            id = R.id.textView16;
            TextView textView16 = ViewBindings.findChildViewById(rootView, id);
            if (textView16 == null) {
                break missingId;
            }

            id = R.id.textView17;
            TextView textView17 = ViewBindings.findChildViewById(rootView, id);
            if (textView17 == null) {
                break missingId;
            }

            id = R.id.textView21;
            TextView textView21 = ViewBindings.findChildViewById(rootView, id);
            if (textView21 == null) {
                break missingId;
            }

            id = R.id.textView7;
            TextView textView7 = ViewBindings.findChildViewById(rootView, id);
            if (textView7 == null) {
                break missingId;
            }

            id = R.id.textView71;
            TextView textView71 = ViewBindings.findChildViewById(rootView, id);
            if (textView71 == null) {
                break missingId;
            }

            id = R.id.textView72;
            TextView textView72 = ViewBindings.findChildViewById(rootView, id);
            if (textView72 == null) {
                break missingId;
            }

            id = R.id.textView737;
            TextView textView737 = ViewBindings.findChildViewById(rootView, id);
            if (textView737 == null) {
                break missingId;
            }

            id = R.id.textView74;
            TextView textView74 = ViewBindings.findChildViewById(rootView, id);
            if (textView74 == null) {
                break missingId;
            }

            id = R.id.textView75;
            TextView textView75 = ViewBindings.findChildViewById(rootView, id);
            if (textView75 == null) {
                break missingId;
            }

            id = R.id.textView7599;
            TextView textView7599 = ViewBindings.findChildViewById(rootView, id);
            if (textView7599 == null) {
                break missingId;
            }

            id = R.id.textView76;
            TextView textView76 = ViewBindings.findChildViewById(rootView, id);
            if (textView76 == null) {
                break missingId;
            }

            id = R.id.textView78;
            TextView textView78 = ViewBindings.findChildViewById(rootView, id);
            if (textView78 == null) {
                break missingId;
            }

            id = R.id.textView7F;
            TextView textView7F = ViewBindings.findChildViewById(rootView, id);
            if (textView7F == null) {
                break missingId;
            }

            id = R.id.textView8;
            TextView textView8 = ViewBindings.findChildViewById(rootView, id);
            if (textView8 == null) {
                break missingId;
            }

            id = R.id.textViewDetectorType;
            TextView textViewDetectorType = ViewBindings.findChildViewById(rootView, id);
            if (textViewDetectorType == null) {
                break missingId;
            }

            // Reaching the next statement means every lookup succeeded, so the constructor never
            // receives a null.
            id = R.id.textViewFirmMsg;
            TextView textViewFirmMsg = ViewBindings.findChildViewById(rootView, id);
            if (textViewFirmMsg == null) {
                break missingId;
            }

            // rootView is cast only here, after every child lookup. The argument order must match
            // the constructor's parameter list exactly.
            return new ActivitySensoreBinding((ConstraintLayout) rootView, cardRegola, cardSnapshot,
                    cardViewDisconnessione, cardViewDownload, cardViewDownloadFirm, cardViewOpzioni, cardViewRegola,
                    cardViewSettori, cardViewSnapshot, cardViewTest, cardViewTestSnap, cardViewTop, cardViewUpload,
                    constraintLayout10, constraintLayout2, constraintLayout9, constraintLayout91, constraintLayout912,
                    constraintLayoutFirmMsg, editTextCode, editTextCodeAddress, editTextCodeFirmw, imageView8,
                    imageView81, imageView82, imageView837, imageView84, imageView85, imageView8599, imageView86,
                    imageView88, imageView8F, imageViewDebug, imageViewTypeDetector, spinnerBaud, textView10,
                    textView11, textView111, textView1112, textView13, textView16, textView17, textView21, textView7,
                    textView71, textView72, textView737, textView74, textView75, textView7599, textView76, textView78,
                    textView7F, textView8, textViewDetectorType, textViewFirmMsg);
        }
        // Reached only through a break. getResourceName turns the numeric ID into its
        // package:type/entry name, so the message shows the layout ID rather than a bare number.
        // If the ID is unknown to rootView's resources, Resources.NotFoundException is thrown from
        // here instead.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing rather than returning null means callers of bind and inflate never receive a
        // partly filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
