package com.syvitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syvitor.R;

/**
 * Binding for view_card_timein_timeout_card: one check-in/check-out time set with its edit and
 * delete controls. showDeleteButton is the only bound variable.
 */
public abstract class ViewCardTimeinTimeoutCardBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout content;

    @NonNull
    public final TextView deleteBtn;

    @NonNull
    public final ImageView editTimeIn;

    @NonNull
    public final ImageView editTimeOut;

    @NonNull
    public final TextView timeInButton;

    @NonNull
    public final TextView timeOutButton;

    /**
     * Boxed, so it is null until set; the binding treats null as false and hides the delete
     * button.
     */
    @Bindable
    protected Boolean mShowDeleteButton;

    protected ViewCardTimeinTimeoutCardBinding(Object _bindingComponent, View _root,
        int _localFieldCount, LinearLayout content, TextView deleteBtn, ImageView editTimeIn,
        ImageView editTimeOut, TextView timeInButton, TextView timeOutButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.content = content;
        this.deleteBtn = deleteBtn;
        this.editTimeIn = editTimeIn;
        this.editTimeOut = editTimeOut;
        this.timeInButton = timeInButton;
        this.timeOutButton = timeOutButton;
    }

    public abstract void setShowDeleteButton(@Nullable Boolean showDeleteButton);

    @Nullable
    public Boolean getShowDeleteButton() {
        return mShowDeleteButton;
    }

    @NonNull
    public static ViewCardTimeinTimeoutCardBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ViewCardTimeinTimeoutCardBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ViewCardTimeinTimeoutCardBinding>inflateInternal(inflater, R.layout.view_card_timein_timeout_card, root, attachToRoot, component);
    }

    @NonNull
    public static ViewCardTimeinTimeoutCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ViewCardTimeinTimeoutCardBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return ViewDataBinding.<ViewCardTimeinTimeoutCardBinding>inflateInternal(inflater, R.layout.view_card_timein_timeout_card, null, false, component);
    }

    /**
     * The view must be the root of an inflated view_card_timein_timeout_card layout.
     */
    @NonNull
    public static ViewCardTimeinTimeoutCardBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ViewCardTimeinTimeoutCardBinding bind(@NonNull View view,
        @Nullable Object component) {
        return (ViewCardTimeinTimeoutCardBinding)bind(component, view, R.layout.view_card_timein_timeout_card);
    }
}
