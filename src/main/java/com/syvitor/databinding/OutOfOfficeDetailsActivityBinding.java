/*
 * Declares the binding for the out_of_office_details_activity layout. It holds the root content
 * view, two card views, a floating action button, a progress bar, a guideline and six bindings for
 * included layouts. The included bindings let callers reach the inner views and variables of those
 * layouts. The static helpers inflate or bind this layout, and the overloads without a component
 * argument use DataBindingUtil's default component.
 */
package com.syvitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syvitor.R;

public abstract class OutOfOfficeDetailsActivityBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final MaterialCardView deleteButton;

  /**
   * Included layouts are exposed as their own binding objects, so their views and variables are
   * reached through this field rather than directly.
   */
  @NonNull
  public final InputTextItemBinding descriptionInputField;

  @NonNull
  public final FloatingActionButton doneFabButton;

  /**
   * startDate and endDate share the DateSelectionItemBinding type but are two separate instances
   * of that included layout.
   */
  @NonNull
  public final DateSelectionItemBinding endDate;

  @NonNull
  public final ErrorMessageItemBinding errorMessage;

  @NonNull
  public final TopToolbarBinding includeToolbar;

  @NonNull
  public final ProgressBar loadProgress;

  @NonNull
  public final SpinnerItemBinding spinnerItemSelector;

  @NonNull
  public final DateSelectionItemBinding startDate;

  @NonNull
  public final MaterialCardView updateButton;

  @NonNull
  public final Guideline verticalDivider;

  /**
   * Every view and included binding is passed in already resolved; the constructor only stores
   * each one in its field.
   */
  protected OutOfOfficeDetailsActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout content, MaterialCardView deleteButton,
      InputTextItemBinding descriptionInputField, FloatingActionButton doneFabButton,
      DateSelectionItemBinding endDate, ErrorMessageItemBinding errorMessage,
      TopToolbarBinding includeToolbar, ProgressBar loadProgress,
      SpinnerItemBinding spinnerItemSelector, DateSelectionItemBinding startDate,
      MaterialCardView updateButton, Guideline verticalDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.content = content;
    this.deleteButton = deleteButton;
    this.descriptionInputField = descriptionInputField;
    this.doneFabButton = doneFabButton;
    this.endDate = endDate;
    this.errorMessage = errorMessage;
    this.includeToolbar = includeToolbar;
    this.loadProgress = loadProgress;
    this.spinnerItemSelector = spinnerItemSelector;
    this.startDate = startDate;
    this.updateButton = updateButton;
    this.verticalDivider = verticalDivider;
  }

  @NonNull
  public static OutOfOfficeDetailsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component; when attachToRoot is true, the view is
    // added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OutOfOfficeDetailsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<OutOfOfficeDetailsActivityBinding>inflateInternal(inflater, R.layout.out_of_office_details_activity, root, attachToRoot, component);
  }

  @NonNull
  public static OutOfOfficeDetailsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OutOfOfficeDetailsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated without a parent, so the caller must attach the view.
    return ViewDataBinding.<OutOfOfficeDetailsActivityBinding>inflateInternal(inflater, R.layout.out_of_office_details_activity, null, false, component);
  }

  public static OutOfOfficeDetailsActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static OutOfOfficeDetailsActivityBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view came from out_of_office_details_activity.
    return (OutOfOfficeDetailsActivityBinding)bind(component, view, R.layout.out_of_office_details_activity);
  }
}
