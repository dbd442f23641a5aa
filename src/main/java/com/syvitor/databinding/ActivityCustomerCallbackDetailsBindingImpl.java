/*
 * Concrete binding for the callback details layout. A static table pairs each view id with a slot
 * number, and mapBindings walks the inflated tree to fill a 27-slot array. The private constructor
 * then hands those slots to the base class fields. Slot 0 is the root ConstraintLayout, kept
 * privately because no base field exposes it. With no variables or observables, the single dirty
 * flag only records whether a rebind is pending. invalidateAll sets it, executeBindings clears it
 * and hasPendingBindings reads it, each under the instance lock.
 */
package com.syvitor.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.syvitor.R;

public class ActivityCustomerCallbackDetailsBindingImpl extends ActivityCustomerCallbackDetailsBinding  {

    /**
     * No included layouts, so mapBindings has no nested bindings to create.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each number is the array index where mapBindings stores the view with that id. Numbering
        // starts at 1 because slot 0 is the root, so the ids must stay unique and every number
        // must stay below the array size of 27.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbarContainer, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.call_fab_button, 3);
        sViewsWithIds.put(R.id.customer_container, 4);
        sViewsWithIds.put(R.id.left_vertical_guideline, 5);
        sViewsWithIds.put(R.id.right_vertical_guideline, 6);
        sViewsWithIds.put(R.id.left_vertical_guideline_list, 7);
        sViewsWithIds.put(R.id.customer_name_textview, 8);
        sViewsWithIds.put(R.id.assigned_to_label, 9);
        sViewsWithIds.put(R.id.assigned_to_value, 10);
        sViewsWithIds.put(R.id.rep_label, 11);
        sViewsWithIds.put(R.id.rep_value, 12);
        sViewsWithIds.put(R.id.phone_label, 13);
        sViewsWithIds.put(R.id.phone_value, 14);
        sViewsWithIds.put(R.id.device_label, 15);
        sViewsWithIds.put(R.id.device_value, 16);
        sViewsWithIds.put(R.id.carrier_label, 17);
        sViewsWithIds.put(R.id.carrier_value, 18);
        sViewsWithIds.put(R.id.status_label, 19);
        sViewsWithIds.put(R.id.statusSpinner, 20);
        sViewsWithIds.put(R.id.two_day_notes_label, 21);
        sViewsWithIds.put(R.id.two_day_notes_input, 22);
        sViewsWithIds.put(R.id.two_week_notes_label, 23);
        sViewsWithIds.put(R.id.two_week_notes_input, 24);
        sViewsWithIds.put(R.id.thirty_day_notes_label, 25);
        sViewsWithIds.put(R.id.thirty_day_notes_input, 26);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityCustomerCallbackDetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 27 is the largest slot, 26, plus one for the root at slot 0. The count must stay one
        // greater than the largest slot in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }
    private ActivityCustomerCallbackDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's alphabetical parameter order, so the slot
        // numbers jump around. assignedToLabel is registered at slot 9 and so is read from
        // bindings[9], while callFabButton comes from slot 3. The 0 means no observable fields are
        // tracked.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[3]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[18]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (android.widget.TextView) bindings[19]
            , (androidx.appcompat.widget.AppCompatSpinner) bindings[20]
            , (android.widget.EditText) bindings[26]
            , (android.widget.TextView) bindings[25]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            , (com.google.android.material.appbar.AppBarLayout) bindings[1]
            , (android.widget.EditText) bindings[22]
            , (android.widget.TextView) bindings[21]
            , (android.widget.EditText) bindings[24]
            , (android.widget.TextView) bindings[23]
            );
        // Root taken from slot 0. It has no entry in the id table, so it is reachable only through
        // this private field and getRoot.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag now that mapping is done.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so DataBindingUtil.getBinding can find it from that
        // view.
        setRootTag(root);
        // Marks the binding dirty and schedules the first pass, so hasPendingBindings reports true
        // until executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit is enough because any non-zero value counts as pending.
                mDirtyFlags = 0x1L;
        }
        // requestRebind schedules executeBindings for a later frame rather than running it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The flag is read under the same lock that invalidateAll and executeBindings use to
            // write it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables, so any id is accepted, nothing is stored and true is
        // returned.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole binding pass. There are no expressions to evaluate,
            // so the views keep whatever values the caller set on them.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
