/*
 * Declares the binding shape for the error message item layout: a root LinearLayout, a button text
 * view, and two bindable string values for the label and button text. Concrete subclasses supply
 * the setters. The static inflate and bind helpers create a binding for error_message_item or
 * attach one to an existing view, and the overloads without a component argument fill in
 * DataBindingUtil's default component.
 */
package com.syvitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syvitor.R;

public abstract class ErrorMessageItemBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout errorContent;

  @NonNull
  public final TextView textViewErrorButton;

  @Bindable
  protected String mErrorTextLabel;

  @Bindable
  protected String mErrorTextButton;

  /**
   * The views arrive already resolved by the subclass; _localFieldCount is passed on to
   * ViewDataBinding unchanged.
   */
  protected ErrorMessageItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout errorContent, TextView textViewErrorButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.errorContent = errorContent;
    this.textViewErrorButton = textViewErrorButton;
  }

  /**
   * The setter is abstract so the subclass can mark its own dirty bit and schedule a rebind; the
   * getter only returns the stored field.
   */
  public abstract void setErrorTextLabel(@Nullable String errorTextLabel);

  @Nullable
  public String getErrorTextLabel() {
    return mErrorTextLabel;
  }

  public abstract void setErrorTextButton(@Nullable String errorTextButton);

  @Nullable
  public String getErrorTextButton() {
    return mErrorTextButton;
  }

  @NonNull
  public static ErrorMessageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot follows LayoutInflater: when it is true, the inflated view is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ErrorMessageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ErrorMessageItemBinding>inflateInternal(inflater, R.layout.error_message_item, root, attachToRoot, component);
  }

  @NonNull
  public static ErrorMessageItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ErrorMessageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the view is inflated detached and the caller must add it.
    return ViewDataBinding.<ErrorMessageItemBinding>inflateInternal(inflater, R.layout.error_message_item, null, false, component);
  }

  public static ErrorMessageItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ErrorMessageItemBinding bind(@NonNull View view, @Nullable Object component) {
    // bind attaches to a view that is already inflated; the cast assumes that view came from
    // error_message_item.
    return (ErrorMessageItemBinding)bind(component, view, R.layout.error_message_item);
  }
}
