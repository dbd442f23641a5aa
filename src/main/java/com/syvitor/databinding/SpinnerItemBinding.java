package com.syvitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syvitor.R;

/**
 * View-only binding for spinner_item: a label above a spinner, with no bindable variables.
 */
public abstract class SpinnerItemBinding extends ViewDataBinding {
    @NonNull
    public final Spinner spinnerSelector;

    @NonNull
    public final TextView textViewSpinnerLabel;

    protected SpinnerItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Spinner spinnerSelector, TextView textViewSpinnerLabel) {
        super(_bindingComponent, _root, _localFieldCount);
        this.spinnerSelector = spinnerSelector;
        this.textViewSpinnerLabel = textViewSpinnerLabel;
    }

    @NonNull
    public static SpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static SpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<SpinnerItemBinding>inflateInternal(inflater, R.layout.spinner_item, root, attachToRoot, component);
    }

    @NonNull
    public static SpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static SpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return ViewDataBinding.<SpinnerItemBinding>inflateInternal(inflater, R.layout.spinner_item, null, false, component);
    }

    /**
     * The view must be the root of an inflated spinner_item layout.
     */
    @NonNull
    public static SpinnerItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static SpinnerItemBinding bind(@NonNull View view, @Nullable Object component) {
        return (SpinnerItemBinding)bind(component, view, R.layout.spinner_item);
    }
}
