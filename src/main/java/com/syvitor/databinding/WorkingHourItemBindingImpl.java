/*
 * Implements the working-hours row binding for one piece of state, isEditable, which decides
 * whether the open switch is shown. The constructor collects the row's views into an array, hands
 * them to the base and forces a first pass with invalidateAll. setIsEditable and invalidateAll set
 * bits in mDirtyFlags under the object's lock and request a rebind. executeBindings later takes
 * and clears those bits and shows the switch only when isEditable is true.
 */
package com.syvitor.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syvitor.R;

public class WorkingHourItemBindingImpl extends WorkingHourItemBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to their slots in the bindings array; slots 0 and 1, the container and the
        // switch, have no entry here, and the constructor clears their tags after mapping.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.horizontalGuideline, 2);
        sViewsWithIds.put(R.id.middleVerticalGuideline, 3);
        sViewsWithIds.put(R.id.day_of_week_label, 4);
        sViewsWithIds.put(R.id.hour_from, 5);
        sViewsWithIds.put(R.id.to_text_view, 6);
        sViewsWithIds.put(R.id.hour_to, 7);
        sViewsWithIds.put(R.id.open_text_view, 8);
    }

    public WorkingHourItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the size of the bindings array, slots 0 through 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private WorkingHourItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable objects are tracked, which is why
        // onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (androidx.constraintlayout.widget.Guideline) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[3]
            , (android.widget.TextView) bindings[8]
            , (androidx.appcompat.widget.SwitchCompat) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        this.storeOpenSwitch.setTag(null);
        this.workingHoursContainer.setTag(null);
        setRootTag(root);
        // Sets the invalidate-all flag so the first pass runs while isEditable is still null; that
        // pass hides the switch.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2L is flag 1, which the 0x3L mask in executeBindings tests together with the
                // isEditable flag.
                mDirtyFlags = 0x2L;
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
        // 3 is the id of the isEditable variable
        if (3 == variableId) {
            setIsEditable((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIsEditable(@Nullable java.lang.Boolean IsEditable) {
        this.mIsEditable = IsEditable;
        synchronized(this) {
            // Flag 0x1 marks isEditable as changed; notifyPropertyChanged(3) tells listeners of
            // the bindable property before the rebind is requested.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags in one locked step means a setIsEditable during this pass
        // sets fresh bits and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean isEditable = mIsEditable;
        int isEditableViewVISIBLEViewGONE = 0;

        // The 0x3L mask passes after setIsEditable (0x1) or invalidateAll (0x2). Example:
        // setIsEditable(true) leaves flags 0x1, 0x1 & 0x3 is nonzero, the value unboxes to true
        // and the switch becomes VISIBLE; setIsEditable(false) or null gives GONE.
        if ((dirtyFlags & 0x3L) != 0) {

                // read isEditable, null counts as false
                boolean androidxDatabindingViewDataBindingSafeUnboxIsEditable = false;
                androidxDatabindingViewDataBindingSafeUnboxIsEditable = androidx.databinding.ViewDataBinding.safeUnbox(isEditable);
            if((dirtyFlags & 0x3L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxIsEditable) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }

                // read isEditable ? VISIBLE : GONE
                isEditableViewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxIsEditable) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.storeOpenSwitch.setVisibility(isEditableViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): isEditable
        flag 1 (0x2L): null
        flag 2 (0x4L): isEditable ? VISIBLE : GONE
        flag 3 (0x8L): isEditable ? VISIBLE : GONE
    flag mapping end*/
}
