/*
 * Gives typed, non-null access to every view with an id on the customer callback details screen.
 * These are the label and value pairs for assignee, rep, phone, device and carrier, a status
 * spinner, three note inputs, a call button, the toolbar and the layout guidelines. The static
 * inflate methods load R.layout.activity_customer_callback_details, and the bind methods wrap a
 * view already inflated from that layout. Both return a concrete subclass that fills these fields.
 * No bindable variables are declared, so callers read and write the views directly through the
 * fields.
 */
package com.syvitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syvitor.R;

/**
 * Abstract so that construction goes through inflate or bind, which return a subclass that has
 * already looked up every view listed here.
 */
public abstract class ActivityCustomerCallbackDetailsBinding extends ViewDataBinding {
  @NonNull
  public final TextView assignedToLabel;

  @NonNull
  public final TextView assignedToValue;

  @NonNull
  public final FloatingActionButton callFabButton;

  @NonNull
  public final TextView carrierLabel;

  @NonNull
  public final TextView carrierValue;

  @NonNull
  public final ConstraintLayout customerContainer;

  @NonNull
  public final TextView customerNameTextview;

  @NonNull
  public final TextView deviceLabel;

  @NonNull
  public final TextView deviceValue;

  /**
   * Guideline fields are invisible constraint anchors in the layout and hold no content. They are
   * exposed like any other view with an id.
   */
  @NonNull
  public final Guideline leftVerticalGuideline;

  @NonNull
  public final Guideline leftVerticalGuidelineList;

  @NonNull
  public final TextView phoneLabel;

  @NonNull
  public final TextView phoneValue;

  @NonNull
  public final TextView repLabel;

  @NonNull
  public final TextView repValue;

  @NonNull
  public final Guideline rightVerticalGuideline;

  @NonNull
  public final TextView statusLabel;

  @NonNull
  public final AppCompatSpinner statusSpinner;

  /**
   * The editable note fields each pair with a label: two-day, two-week and thirty-day. Their text
   * is whatever the user typed and is not tied to any bindable variable.
   */
  @NonNull
  public final EditText thirtyDayNotesInput;

  @NonNull
  public final TextView thirtyDayNotesLabel;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarContainer;

  @NonNull
  public final EditText twoDayNotesInput;

  @NonNull
  public final TextView twoDayNotesLabel;

  @NonNull
  public final EditText twoWeekNotesInput;

  @NonNull
  public final TextView twoWeekNotesLabel;

  /**
   * The views arrive in alphabetical order of field name, not layout order. _localFieldCount is
   * passed to the base class, which sizes its observable-field tracking from it.
   */
  protected ActivityCustomerCallbackDetailsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView assignedToLabel, TextView assignedToValue,
      FloatingActionButton callFabButton, TextView carrierLabel, TextView carrierValue,
      ConstraintLayout customerContainer, TextView customerNameTextview, TextView deviceLabel,
      TextView deviceValue, Guideline leftVerticalGuideline, Guideline leftVerticalGuidelineList,
      TextView phoneLabel, TextView phoneValue, TextView repLabel, TextView repValue,
      Guideline rightVerticalGuideline, TextView statusLabel, AppCompatSpinner statusSpinner,
      EditText thirtyDayNotesInput, TextView thirtyDayNotesLabel, Toolbar toolbar,
      AppBarLayout toolbarContainer, EditText twoDayNotesInput, TextView twoDayNotesLabel,
      EditText twoWeekNotesInput, TextView twoWeekNotesLabel) {
    // The base constructor must run first so the root view and component are recorded before the
    // fields are assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.assignedToLabel = assignedToLabel;
    this.assignedToValue = assignedToValue;
    this.callFabButton = callFabButton;
    this.carrierLabel = carrierLabel;
    this.carrierValue = carrierValue;
    this.customerContainer = customerContainer;
    this.customerNameTextview = customerNameTextview;
    this.deviceLabel = deviceLabel;
    this.deviceValue = deviceValue;
    this.leftVerticalGuideline = leftVerticalGuideline;
    this.leftVerticalGuidelineList = leftVerticalGuidelineList;
    this.phoneLabel = phoneLabel;
    this.phoneValue = phoneValue;
    this.repLabel = repLabel;
    this.repValue = repValue;
    this.rightVerticalGuideline = rightVerticalGuideline;
    this.statusLabel = statusLabel;
    this.statusSpinner = statusSpinner;
    this.thirtyDayNotesInput = thirtyDayNotesInput;
    this.thirtyDayNotesLabel = thirtyDayNotesLabel;
    this.toolbar = toolbar;
    this.toolbarContainer = toolbarContainer;
    this.twoDayNotesInput = twoDayNotesInput;
    this.twoDayNotesLabel = twoDayNotesLabel;
    this.twoWeekNotesInput = twoWeekNotesInput;
    this.twoWeekNotesLabel = twoWeekNotesLabel;
  }

  /**
   * Uses the process-wide default binding component. As with LayoutInflater.inflate, a non-null
   * root supplies layout params to the inflated view even when attachToRoot is false.
   */
  @NonNull
  public static ActivityCustomerCallbackDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCustomerCallbackDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the details layout through the data binding library and returns the
    // binding tied to its root view. The component is passed along for any binding adapters that
    // need it.
    return ViewDataBinding.<ActivityCustomerCallbackDetailsBinding>inflateInternal(inflater, R.layout.activity_customer_callback_details, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityCustomerCallbackDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent there are no layout params from a container, so the root view keeps its own
    // defaults until it is added somewhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCustomerCallbackDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Follows the same path as the four-argument form, with a null parent and attachToRoot false.
    return ViewDataBinding.<ActivityCustomerCallbackDetailsBinding>inflateInternal(inflater, R.layout.activity_customer_callback_details, null, false, component);
  }

  /**
   * Wraps a view inflated elsewhere, for example by setContentView or a plain LayoutInflater. The
   * view must be the root of the details layout.
   */
  public static ActivityCustomerCallbackDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCustomerCallbackDetailsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The base bind maps the view against this layout id and returns a generic binding, which the
    // cast narrows to this type.
    return (ActivityCustomerCallbackDetailsBinding)bind(component, view, R.layout.activity_customer_callback_details);
  }
}
