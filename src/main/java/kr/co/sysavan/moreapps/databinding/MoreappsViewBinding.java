/*
 * Binds the views of the moreapps_view layout to typed, final fields so callers skip repeated id
 * lookups. Either inflate overload builds the view tree and hands its root to bind, which finds
 * each required child by id and builds the binding only when all ten are present. If any child is
 * missing, bind throws a NullPointerException that names the missing resource. The root itself is
 * exposed through getRoot.
 */
package kr.co.sysavan.moreapps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import kr.co.sysavan.moreapps.R;

import wendu.dsbridge.clone.DWebView;

public final class MoreappsViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout centerLayout;

  @NonNull
  public final AppCompatImageButton close;

  @NonNull
  public final View divider;

  @NonNull
  public final DWebView dwebview;

  @NonNull
  public final RelativeLayout networkErrorLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatButton retry;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout toolbarAndDivider;

  @NonNull
  public final RelativeLayout toolbarLayout;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private MoreappsViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout centerLayout, @NonNull AppCompatImageButton close,
      @NonNull View divider, @NonNull DWebView dwebview,
      @NonNull RelativeLayout networkErrorLayout, @NonNull ProgressBar progressBar,
      @NonNull AppCompatButton retry, @NonNull TextView title,
      @NonNull LinearLayout toolbarAndDivider, @NonNull RelativeLayout toolbarLayout) {
    this.rootView = rootView;
    this.centerLayout = centerLayout;
    this.close = close;
    this.divider = divider;
    this.dwebview = dwebview;
    this.networkErrorLayout = networkErrorLayout;
    this.progressBar = progressBar;
    this.retry = retry;
    this.title = title;
    this.toolbarAndDivider = toolbarAndDivider;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MoreappsViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the inflated root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MoreappsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false so the returned view is the layout's own root
    // rather than the parent; attaching, when asked for, is done just below.
    View root = inflater.inflate(R.layout.moreapps_view, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MoreappsViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labelled block, skipping the return and reaching the
    // throw with id still holding that view's id. Lookups run in order and stop at the first
    // failure: if divider is missing, centerLayout and close were found, id equals R.id.divider,
    // and the remaining views are never searched.
    missingId: {
      id = R.id.centerLayout;
      LinearLayout centerLayout = rootView.findViewById(id);
      if (centerLayout == null) {
        break missingId;
      }

      id = R.id.close;
      AppCompatImageButton close = rootView.findViewById(id);
      if (close == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.dwebview;
      DWebView dwebview = rootView.findViewById(id);
      if (dwebview == null) {
        break missingId;
      }

      id = R.id.network_error_layout;
      RelativeLayout networkErrorLayout = rootView.findViewById(id);
      if (networkErrorLayout == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.retry;
      AppCompatButton retry = rootView.findViewById(id);
      if (retry == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar_and_divider;
      LinearLayout toolbarAndDivider = rootView.findViewById(id);
      if (toolbarAndDivider == null) {
        break missingId;
      }

      id = R.id.toolbarLayout;
      RelativeLayout toolbarLayout = rootView.findViewById(id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // The cast expects the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new MoreappsViewBinding((ConstraintLayout) rootView, centerLayout, close, divider,
          dwebview, networkErrorLayout, progressBar, retry, title, toolbarAndDivider, toolbarLayout
          );
    }
    // getResourceName returns the full package:type/entry form of the id, so the message names the
    // exact view that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
