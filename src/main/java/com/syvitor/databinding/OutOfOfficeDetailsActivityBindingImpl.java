package com.syvitor.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.syvitor.R;

/**
 * Binds the out-of-office details screen: six included layouts plus views looked up by id. The
 * layout declares no variables, so binding only runs the included bindings.
 */
public class OutOfOfficeDetailsActivityBindingImpl extends OutOfOfficeDetailsActivityBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 13 slots: 0 is the root, 1 the tagged content container, 2 and 3 the includes directly
        // under the root, 4 to 7 the includes inside content, and 8 to 12 the views with ids.
        sIncludes = new ViewDataBinding.IncludedLayouts(13);
        sIncludes.setIncludes(0, 
            new String[] {"top_toolbar", "error_message_item"},
            new int[] {2, 3},
            new int[] {R.layout.top_toolbar, R.layout.error_message_item});
        // Includes are matched in document order, so startDate (5) must precede endDate (6).
        sIncludes.setIncludes(1, 
            new String[] {"spinner_item", "date_selection_item", "date_selection_item", "input_text_item"},
            new int[] {4, 5, 6, 7},
            new int[] {R.layout.spinner_item, R.layout.date_selection_item, R.layout.date_selection_item,
                R.layout.input_text_item});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.load_progress, 8);
        sViewsWithIds.put(R.id.vertical_divider, 9);
        sViewsWithIds.put(R.id.deleteButton, 10);
        sViewsWithIds.put(R.id.updateButton, 11);
        sViewsWithIds.put(R.id.doneFabButton, 12);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public OutOfOfficeDetailsActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private OutOfOfficeDetailsActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Six observed children, one per include, as local fields 0 to 5 in onFieldChange.
        super(bindingComponent, root, 6
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (com.google.android.material.card.MaterialCardView) bindings[10]
            , (com.syvitor.databinding.InputTextItemBinding) bindings[7]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[12]
            , (com.syvitor.databinding.DateSelectionItemBinding) bindings[6]
            , (com.syvitor.databinding.ErrorMessageItemBinding) bindings[3]
            , (com.syvitor.databinding.TopToolbarBinding) bindings[2]
            , (android.widget.ProgressBar) bindings[8]
            , (com.syvitor.databinding.SpinnerItemBinding) bindings[4]
            , (com.syvitor.databinding.DateSelectionItemBinding) bindings[5]
            , (com.google.android.material.card.MaterialCardView) bindings[11]
            , (androidx.constraintlayout.widget.Guideline) bindings[9]
            );
        this.content.setTag(null);
        setContainedBinding(this.descriptionInputField);
        setContainedBinding(this.endDate);
        setContainedBinding(this.errorMessage);
        setContainedBinding(this.includeToolbar);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setContainedBinding(this.spinnerItemSelector);
        setContainedBinding(this.startDate);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x40L;
        }
        includeToolbar.invalidateAll();
        errorMessage.invalidateAll();
        spinnerItemSelector.invalidateAll();
        startDate.invalidateAll();
        endDate.invalidateAll();
        descriptionInputField.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (includeToolbar.hasPendingBindings()) {
            return true;
        }
        if (errorMessage.hasPendingBindings()) {
            return true;
        }
        if (spinnerItemSelector.hasPendingBindings()) {
            return true;
        }
        if (startDate.hasPendingBindings()) {
            return true;
        }
        if (endDate.hasPendingBindings()) {
            return true;
        }
        if (descriptionInputField.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        includeToolbar.setLifecycleOwner(lifecycleOwner);
        errorMessage.setLifecycleOwner(lifecycleOwner);
        spinnerItemSelector.setLifecycleOwner(lifecycleOwner);
        startDate.setLifecycleOwner(lifecycleOwner);
        endDate.setLifecycleOwner(lifecycleOwner);
        descriptionInputField.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each include's bit is 1 << localFieldId.
        switch (localFieldId) {
            case 0 :
                return onChangeIncludeToolbar((com.syvitor.databinding.TopToolbarBinding) object, fieldId);
            case 1 :
                return onChangeErrorMessage((com.syvitor.databinding.ErrorMessageItemBinding) object, fieldId);
            case 2 :
                return onChangeSpinnerItemSelector((com.syvitor.databinding.SpinnerItemBinding) object, fieldId);
            case 3 :
                return onChangeStartDate((com.syvitor.databinding.DateSelectionItemBinding) object, fieldId);
            case 4 :
                return onChangeEndDate((com.syvitor.databinding.DateSelectionItemBinding) object, fieldId);
            case 5 :
                return onChangeDescriptionInputField((com.syvitor.databinding.InputTextItemBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIncludeToolbar(com.syvitor.databinding.TopToolbarBinding IncludeToolbar, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeErrorMessage(com.syvitor.databinding.ErrorMessageItemBinding ErrorMessage, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSpinnerItemSelector(com.syvitor.databinding.SpinnerItemBinding SpinnerItemSelector, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStartDate(com.syvitor.databinding.DateSelectionItemBinding StartDate, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeEndDate(com.syvitor.databinding.DateSelectionItemBinding EndDate, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDescriptionInputField(com.syvitor.databinding.InputTextItemBinding DescriptionInputField, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        executeBindingsOn(includeToolbar);
        executeBindingsOn(errorMessage);
        executeBindingsOn(spinnerItemSelector);
        executeBindingsOn(startDate);
        executeBindingsOn(endDate);
        executeBindingsOn(descriptionInputField);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): includeToolbar
        flag 1 (0x2L): errorMessage
        flag 2 (0x4L): spinnerItemSelector
        flag 3 (0x8L): startDate
        flag 4 (0x10L): endDate
        flag 5 (0x20L): descriptionInputField
        flag 6 (0x40L): invalidate all
    flag mapping end*/
}
