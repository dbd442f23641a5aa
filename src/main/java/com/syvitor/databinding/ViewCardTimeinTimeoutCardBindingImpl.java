package com.syvitor.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.syvitor.R;

/**
 * Binds one time-set card. showDeleteButton sets the delete button's visibility; the other views
 * are looked up by id.
 */
public class ViewCardTimeinTimeoutCardBindingImpl extends ViewCardTimeinTimeoutCardBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root (content) and slot 1 the tagged delete button; 2..5 are found by id.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.timeInButton, 2);
        sViewsWithIds.put(R.id.editTimeIn, 3);
        sViewsWithIds.put(R.id.timeOutButton, 4);
        sViewsWithIds.put(R.id.editTimeOut, 5);
    }

    public ViewCardTimeinTimeoutCardBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ViewCardTimeinTimeoutCardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            );
        this.content.setTag(null);
        this.deleteBtn.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // 4 is the id of the showDeleteButton variable.
        if (4 == variableId) {
            setShowDeleteButton((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setShowDeleteButton(@Nullable java.lang.Boolean ShowDeleteButton) {
        this.mShowDeleteButton = ShowDeleteButton;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean showDeleteButton = mShowDeleteButton;
        int showDeleteButtonViewVISIBLEViewGONE = 0;

        // 0x3 means a showDeleteButton change (0x1) or a full invalidation (0x2).
        if ((dirtyFlags & 0x3L) != 0) {

                // read showDeleteButton, null counts as false
                boolean androidxDatabindingViewDataBindingSafeUnboxShowDeleteButton = false;
                androidxDatabindingViewDataBindingSafeUnboxShowDeleteButton = androidx.databinding.ViewDataBinding.safeUnbox(showDeleteButton);
            if((dirtyFlags & 0x3L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxShowDeleteButton) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }

                // read showDeleteButton ? VISIBLE : GONE
                showDeleteButtonViewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxShowDeleteButton) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.deleteBtn.setVisibility(showDeleteButtonViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): showDeleteButton
        flag 1 (0x2L): null
        flag 2 (0x4L): showDeleteButton ? VISIBLE : GONE
        flag 3 (0x8L): showDeleteButton ? VISIBLE : GONE
    flag mapping end*/
}
