/*
 * Gives typed access to the debug screen's views. inflate creates the layout and hands its root to
 * bind. bind finds each required child by id and builds the object only when all of them are
 * present; otherwise it throws. getRoot returns that root, which has to be a LinearLayout.
 */
package com.fensaro.innova.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fensaro.innova.R;

/**
 * References to the views of R.layout.activity_debug: the six snapshot command buttons, the
 * downloaded picture and the log list.
 */
public final class ActivityDebugBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final Button button2;

  @NonNull
  public final Button button3;

  @NonNull
  public final Button button4;

  @NonNull
  public final Button button5;

  @NonNull
  public final Button button6;

  @NonNull
  public final ImageView imageViewSnapDebug;

  @NonNull
  public final LinearLayout listDebug;

  /**
   * Private, so instances come only from bind, and every field holds a view that was found.
   */
  private ActivityDebugBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull Button button2, @NonNull Button button3, @NonNull Button button4,
      @NonNull Button button5, @NonNull Button button6, @NonNull ImageView imageViewSnapDebug,
      @NonNull LinearLayout listDebug) {
    this.rootView = rootView;
    this.button = button;
    this.button2 = button2;
    this.button3 = button3;
    this.button4 = button4;
    this.button5 = button5;
    this.button6 = button6;
    this.imageViewSnapDebug = imageViewSnapDebug;
    this.listDebug = listDebug;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not resolved and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so a given parent still supplies layout params. The root is added by
    // hand only when asked, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_debug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDebugBinding bind(@NonNull View rootView) {
    // Look up each required child; on the first missing one, report its ID.
    int id;
    // The id is set before each lookup, so after a break it names the missing view. The return
    // inside the block is the only way out of it that does not throw.
    missingId: {
      // The order of the checks decides which missing id is reported. If button2 and listDebug are
      // both absent, the message names button2.
      id = R.id.button;
      // findChildViewById searches the views below rootView, not rootView itself.
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.button2;
      Button button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button3;
      Button button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.button4;
      Button button4 = ViewBindings.findChildViewById(rootView, id);
      if (button4 == null) {
        break missingId;
      }

      id = R.id.button5;
      Button button5 = ViewBindings.findChildViewById(rootView, id);
      if (button5 == null) {
        break missingId;
      }

      id = R.id.button6;
      Button button6 = ViewBindings.findChildViewById(rootView, id);
      if (button6 == null) {
        break missingId;
      }

      id = R.id.imageViewSnapDebug;
      ImageView imageViewSnapDebug = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSnapDebug == null) {
        break missingId;
      }

      id = R.id.listDebug;
      LinearLayout listDebug = ViewBindings.findChildViewById(rootView, id);
      if (listDebug == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new ActivityDebugBinding((LinearLayout) rootView, button, button2, button3, button4,
          button5, button6, imageViewSnapDebug, listDebug);
    }
    // getResourceName gives a name of the form package:id/name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
