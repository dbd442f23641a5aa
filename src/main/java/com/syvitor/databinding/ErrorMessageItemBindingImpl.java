/*
 * Concrete binding for the error message item that fills the label and button text views from two
 * string variables. Each setter stores its value, sets one dirty bit and requests a rebind.
 * executeBindings takes and clears the bits under the lock and rewrites only the text views whose
 * own bit, or the initial-pass bit, is set. No observable local fields are registered, so
 * onFieldChange never reports a change.
 */
package com.syvitor.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ErrorMessageItemBindingImpl extends ErrorMessageItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are no includes and no id-only views; every mapped view is the root or has a
        // binding expression.
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final android.widget.TextView textViewErrorLabel;

    public ErrorMessageItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: 0 is the root LinearLayout, 1 the label text view and 2 the button text
        // view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ErrorMessageItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, since nothing observable is watched here.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            );
        this.errorContent.setTag(null);
        // The label view is held privately because the parent type exposes only the root and the
        // button view.
        this.textViewErrorLabel = (android.widget.TextView) bindings[1];
        this.textViewErrorLabel.setTag(null);
        this.textViewErrorButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 belongs to neither variable but is in both masks, 0x5 and 0x6, so the next
                // pass sets both texts.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 2 maps to the label and id 1 to the button, matching the ids the setters notify;
        // unknown ids return false.
        if (2 == variableId) {
            setErrorTextLabel((java.lang.String) variable);
        }
        else if (1 == variableId) {
            setErrorTextButton((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setErrorTextLabel(@Nullable java.lang.String ErrorTextLabel) {
        // A null label is stored as is and later handed to TextViewBindingAdapter.setText.
        this.mErrorTextLabel = ErrorTextLabel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setErrorTextButton(@Nullable java.lang.String ErrorTextButton) {
        this.mErrorTextButton = ErrorTextButton;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String errorTextLabel = mErrorTextLabel;
        java.lang.String errorTextButton = mErrorTextButton;
        // Example: after setErrorTextButton alone the flags are 0x2; 0x2 & 0x5 is zero, so the
        // label is skipped, while 0x2 & 0x6 is nonzero, so the button text is updated.
        if ((dirtyFlags & 0x5L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textViewErrorLabel, errorTextLabel);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textViewErrorButton, errorTextButton);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because no local field was registered.
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): errorTextLabel
        flag 1 (0x2L): errorTextButton
        flag 2 (0x4L): null
    flag mapping end*/
}
