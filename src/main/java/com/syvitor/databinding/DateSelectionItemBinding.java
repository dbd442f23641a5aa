/*
 * Abstract binding for the date selection item layout: it holds the row container and its label
 * and selector text views, and it has no bindable variables. The overloads without a component
 * fall back to the default DataBindingComponent and end in inflateInternal with the
 * date_selection_item layout. bind wraps a view that was already inflated from that layout.
 */
package com.syvitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syvitor.R;

public abstract class DateSelectionItemBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout dateContainer;

    @NonNull
    public final TextView textViewDateLabel;

    @NonNull
    public final TextView textViewDateSelector;

    /**
     * The subclass passes in the three views found in the layout; _localFieldCount goes to the
     * base class unchanged.
     */
    protected DateSelectionItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
        LinearLayout dateContainer, TextView textViewDateLabel, TextView textViewDateSelector) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dateContainer = dateContainer;
        this.textViewDateLabel = textViewDateLabel;
        this.textViewDateSelector = textViewDateSelector;
    }

    @NonNull
    public static DateSelectionItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DateSelectionItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot true the inflated view is added to root; a non-null root also supplies
        // the layout parameters.
        return ViewDataBinding.<DateSelectionItemBinding>inflateInternal(inflater, R.layout.date_selection_item, root, attachToRoot, component);
    }

    @NonNull
    public static DateSelectionItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DateSelectionItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // No parent is given, so the returned root still has to be added to a view hierarchy by
        // the caller.
        return ViewDataBinding.<DateSelectionItemBinding>inflateInternal(inflater, R.layout.date_selection_item, null, false, component);
    }

    @NonNull
    public static DateSelectionItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DateSelectionItemBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view was inflated from date_selection_item.
        return (DateSelectionItemBinding)bind(component, view, R.layout.date_selection_item);
    }
}
