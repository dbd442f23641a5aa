package com.syvitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syvitor.R;

/**
 * Abstract binding for R.layout.top_toolbar: a back button and a title bound to the title
 * variable.
 */
public abstract class TopToolbarBinding extends ViewDataBinding {
    @NonNull
    public final ImageView imageViewBackButton;

    @Bindable
    protected String mTitle;

    protected TopToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView imageViewBackButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageViewBackButton = imageViewBackButton;
    }

    public abstract void setTitle(@Nullable String title);

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    @NonNull
    public static TopToolbarBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static TopToolbarBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<TopToolbarBinding>inflateInternal(inflater, R.layout.top_toolbar, root, attachToRoot, component);
    }

    @NonNull
    public static TopToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static TopToolbarBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return ViewDataBinding.<TopToolbarBinding>inflateInternal(inflater, R.layout.top_toolbar, null, false, component);
    }

    /**
     * The view must be the root of an inflated top_toolbar layout.
     */
    @NonNull
    public static TopToolbarBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static TopToolbarBinding bind(@NonNull View view, @Nullable Object component) {
        return (TopToolbarBinding)bind(component, view, R.layout.top_toolbar);
    }
}
