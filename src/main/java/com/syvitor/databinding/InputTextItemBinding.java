/*
 * Declares the binding for the input text item layout, exposing its edit text and label views with
 * no bindable variables. The static helpers inflate or bind input_text_item. The overloads without
 * a component argument pass DataBindingUtil's default component to the deprecated overloads, which
 * do the work.
 */
package com.syvitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syvitor.R;

public abstract class InputTextItemBinding extends ViewDataBinding {
  @NonNull
  public final EditText editTextInput;

  @NonNull
  public final TextView textViewLabel;

  /**
   * Both views are supplied already resolved by the subclass; this type only stores them for
   * callers.
   */
  protected InputTextItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText editTextInput, TextView textViewLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editTextInput = editTextInput;
    this.textViewLabel = textViewLabel;
  }

  @NonNull
  public static InputTextItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component; when attachToRoot is true, the inflated view is added
    // to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static InputTextItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<InputTextItemBinding>inflateInternal(inflater, R.layout.input_text_item, root, attachToRoot, component);
  }

  @NonNull
  public static InputTextItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static InputTextItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, for callers that add the view themselves.
    return ViewDataBinding.<InputTextItemBinding>inflateInternal(inflater, R.layout.input_text_item, null, false, component);
  }

  public static InputTextItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static InputTextItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from input_text_item.
    return (InputTextItemBinding)bind(component, view, R.layout.input_text_item);
  }
}
