/*
 * Exposes the views of the customer callback filter screen as non-null fields. These are a store
 * name input, text views showing the chosen status, division, market and region with their labels,
 * the toolbar and the layout guidelines. Instances come from the static inflate methods, which
 * load R.layout.activity_customer_callback_filter, or from the bind methods, which wrap a view
 * already inflated from that layout. No bindable variables are declared, so callers set text and
 * read input directly through the fields.
 */
package com.syvitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.syvitor.R;

/**
 * Abstract so that construction goes through inflate or bind, which return a subclass that has
 * located every view listed here.
 */
public abstract class ActivityCustomerCallbackFilterBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout customerContainer;

  @NonNull
  public final TextView divisionLabel;

  /**
   * The four TextViewSelection fields are plain TextViews, not spinners. Whatever choice they
   * display is written into them by code that holds this binding.
   */
  @NonNull
  public final TextView divisionTextViewSelection;

  /**
   * Guideline fields are invisible constraint anchors in the layout and carry no content.
   */
  @NonNull
  public final Guideline horizontalStatusGuideline;

  @NonNull
  public final Guideline leftVerticalGuideline;

  @NonNull
  public final Guideline leftVerticalGuidelineList;

  @NonNull
  public final TextView marketLabel;

  @NonNull
  public final TextView marketTextViewSelection;

  @NonNull
  public final TextView regionLabel;

  @NonNull
  public final TextView regionTextViewSelection;

  @NonNull
  public final Guideline rightVerticalGuideline;

  @NonNull
  public final TextView statusLabel;

  @NonNull
  public final TextView statusTextViewSelection;

  /**
   * The only editable field on this screen. Its text is whatever the user typed and is not tied to
   * any variable.
   */
  @NonNull
  public final EditText storeNameInput;

  @NonNull
  public final TextView storeNameLabel;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarContainer;

  /**
   * Parameters come in alphabetical order of field name. _localFieldCount goes to the base class,
   * which sizes its observable-field tracking from it.
   */
  protected ActivityCustomerCallbackFilterBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout customerContainer, TextView divisionLabel,
      TextView divisionTextViewSelection, Guideline horizontalStatusGuideline,
      Guideline leftVerticalGuideline, Guideline leftVerticalGuidelineList, TextView marketLabel,
      TextView marketTextViewSelection, TextView regionLabel, TextView regionTextViewSelection,
      Guideline rightVerticalGuideline, TextView statusLabel, TextView statusTextViewSelection,
      EditText storeNameInput, TextView storeNameLabel, Toolbar toolbar,
      AppBarLayout toolbarContainer) {
    // The base constructor runs first so the root and component are recorded before the fields are
    // set.
    super(_bindingComponent, _root, _localFieldCount);
    this.customerContainer = customerContainer;
    this.divisionLabel = divisionLabel;
    this.divisionTextViewSelection = divisionTextViewSelection;
    this.horizontalStatusGuideline = horizontalStatusGuideline;
    this.leftVerticalGuideline = leftVerticalGuideline;
    this.leftVerticalGuidelineList = leftVerticalGuidelineList;
    this.marketLabel = marketLabel;
    this.marketTextViewSelection = marketTextViewSelection;
    this.regionLabel = regionLabel;
    this.regionTextViewSelection = regionTextViewSelection;
    this.rightVerticalGuideline = rightVerticalGuideline;
    this.statusLabel = statusLabel;
    this.statusTextViewSelection = statusTextViewSelection;
    this.storeNameInput = storeNameInput;
    this.storeNameLabel = storeNameLabel;
    this.toolbar = toolbar;
    this.toolbarContainer = toolbarContainer;
  }

  /**
   * Delegates to the four-argument form with the default component. When root is non-null, its
   * layout params apply to the inflated view even if attachToRoot is false.
   */
  @NonNull
  public static ActivityCustomerCallbackFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCustomerCallbackFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the filter layout and returns the binding tied to its root view.
    return ViewDataBinding.<ActivityCustomerCallbackFilterBinding>inflateInternal(inflater, R.layout.activity_customer_callback_filter, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, the same as passing null and false to the three-argument form.
   */
  @NonNull
  public static ActivityCustomerCallbackFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCustomerCallbackFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityCustomerCallbackFilterBinding>inflateInternal(inflater, R.layout.activity_customer_callback_filter, null, false, component);
  }

  /**
   * Wraps a view already inflated from the filter layout, such as one set by setContentView. The
   * view must be the root of that layout.
   */
  public static ActivityCustomerCallbackFilterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCustomerCallbackFilterBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The base bind maps the view for this layout id, and the cast narrows the result to this
    // type.
    return (ActivityCustomerCallbackFilterBinding)bind(component, view, R.layout.activity_customer_callback_filter);
  }
}
