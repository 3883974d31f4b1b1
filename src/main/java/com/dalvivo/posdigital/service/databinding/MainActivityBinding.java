/*
 * Binds the main_activity layout to typed views. inflate builds the view tree and passes it to
 * bind, which finds the required main_version text view and throws if it is missing. Callers then
 * use getRoot for the LinearLayout root and read mainVersion directly.
 */
package com.dalvivo.posdigital.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvivo.posdigital.service.R;

public final class MainActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView mainVersion;

  private MainActivityBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView mainVersion) {
    this.rootView = rootView;
    this.mainVersion = mainVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that addView below does the attaching; calling with
    // attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.main_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.main_version;
      AppCompatTextView mainVersion = ViewBindings.findChildViewById(rootView, id);
      if (mainVersion == null) {
        break missingId;
      }

      // The root is cast here, so it must be a LinearLayout.
      return new MainActivityBinding((LinearLayout) rootView, mainVersion);
    }
    // Resolves the numeric ID to its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
