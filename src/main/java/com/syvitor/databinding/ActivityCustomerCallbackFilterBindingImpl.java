/*
 * Concrete binding for the filter layout. A static table assigns each id a slot, mapBindings fills
 * an 18-slot array from the inflated tree, and the private constructor hands the slots to the base
 * fields in their alphabetical order. Slot 0 holds the root ConstraintLayout, which has no field
 * in the base class. The only state is a dirty flag: invalidateAll sets it and requests a rebind,
 * executeBindings clears it, and hasPendingBindings reports whether it is non-zero, all under the
 * instance lock.
 */
package com.syvitor.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.syvitor.R;

public class ActivityCustomerCallbackFilterBindingImpl extends ActivityCustomerCallbackFilterBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each value is the index where mapBindings stores the view with that id. Entries run from
        // 1 to 17 because slot 0 is reserved for the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbarContainer, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.customer_container, 3);
        sViewsWithIds.put(R.id.left_vertical_guideline, 4);
        sViewsWithIds.put(R.id.right_vertical_guideline, 5);
        sViewsWithIds.put(R.id.left_vertical_guideline_list, 6);
        sViewsWithIds.put(R.id.horizontal_status_guideline, 7);
        sViewsWithIds.put(R.id.status_label, 8);
        sViewsWithIds.put(R.id.statusTextViewSelection, 9);
        sViewsWithIds.put(R.id.store_name_label, 10);
        sViewsWithIds.put(R.id.store_name_input, 11);
        sViewsWithIds.put(R.id.division_label, 12);
        sViewsWithIds.put(R.id.divisionTextViewSelection, 13);
        sViewsWithIds.put(R.id.market_label, 14);
        sViewsWithIds.put(R.id.marketTextViewSelection, 15);
        sViewsWithIds.put(R.id.region_label, 16);
        sViewsWithIds.put(R.id.regionTextViewSelection, 17);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityCustomerCallbackFilterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 is one more than the largest slot, 17, which leaves room for the root at index 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private ActivityCustomerCallbackFilterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The alphabetical base parameters draw on scattered slots: customerContainer comes first
        // but reads bindings[3], and divisionLabel reads bindings[12]. Zero local fields means
        // nothing observable is tracked.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[4]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.EditText) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            , (com.google.android.material.appbar.AppBarLayout) bindings[1]
            );
        // Root view from slot 0, kept here because no public field exposes it.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Attaches this binding to the root so DataBindingUtil.getBinding can retrieve it from the
        // view.
        setRootTag(root);
        // Marks the binding pending and schedules its first pass, which is empty.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any non-zero value means pending, so one bit is enough.
                mDirtyFlags = 0x1L;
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
        // This layout has no variables, so every id is accepted, nothing is stored and true is
        // returned.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is registered, so changes never cause a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With no expressions to evaluate, clearing the flag completes the pass and leaves the
            // views untouched.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
