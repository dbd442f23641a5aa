/*
 * Binds the working-hours bottom dialog layout: a title text view, a container holding seven
 * included working-hour item bindings, a time picker area and a done button. The constructor maps
 * the inflated views into a 13-slot array, hands them to the parent type, links each item binding
 * to this one and marks everything dirty. Setting the editable flag or the title stores the value,
 * sets a bit in mDirtyFlags and requests a rebind. executeBindings then reads and clears those
 * bits under the object lock, pushes the title into the text view and the editable flag into all
 * seven items, and runs each item's own pending bindings. invalidateAll, hasPendingBindings and
 * setLifecycleOwner also reach all seven items.
 */
package com.syvitor.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class DialogBottomWorkingHoursBindingImpl extends DialogBottomWorkingHoursBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Thirteen slots cover the root, the container, the title, the seven included items and
        // the three views found by id.
        sIncludes = new ViewDataBinding.IncludedLayouts(13);
        // The seven includes sit inside the view at slot 1 and fill slots 3 through 9, each
        // inflated from the same working_hour_item layout.
        sIncludes.setIncludes(1, 
            new String[] {"working_hour_item", "working_hour_item", "working_hour_item", "working_hour_item", "working_hour_item", "working_hour_item", "working_hour_item"},
            new int[] {3, 4, 5, 6, 7, 8, 9},
            new int[] {com.syvitor.R.layout.working_hour_item, com.syvitor.R.layout.working_hour_item, com.syvitor.R.layout.working_hour_item, com.syvitor.R.layout.working_hour_item, com.syvitor.R.layout.working_hour_item, com.syvitor.R.layout.working_hour_item, com.syvitor.R.layout.working_hour_item});
        // Views that carry an id but no binding expression are found by id and stored at slots 10,
        // 11 and 12.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.syvitor.R.id.timePickerContainer, 10);
        sViewsWithIds.put(com.syvitor.R.id.time_picker, 11);
        sViewsWithIds.put(com.syvitor.R.id.done, 12);
    }
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout rootLayout;

    public DialogBottomWorkingHoursBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree once and returns the 13-slot array that the private
        // constructor unpacks by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private DialogBottomWorkingHoursBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 7 passed here is the local field count, one per included item; onFieldChange
        // receives ids 0 to 6 for them.
        super(bindingComponent, root, 7
            , (android.widget.Button) bindings[12]
            , (com.syvitor.databinding.WorkingHourItemBinding) bindings[7]
            , (com.syvitor.databinding.WorkingHourItemBinding) bindings[3]
            , (com.syvitor.databinding.WorkingHourItemBinding) bindings[8]
            , (com.syvitor.databinding.WorkingHourItemBinding) bindings[9]
            , (com.syvitor.databinding.WorkingHourItemBinding) bindings[6]
            , (android.widget.TimePicker) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (android.widget.TextView) bindings[2]
            , (com.syvitor.databinding.WorkingHourItemBinding) bindings[4]
            , (com.syvitor.databinding.WorkingHourItemBinding) bindings[5]
            , (android.widget.LinearLayout) bindings[1]
            );
        // Links each included item binding to this one as its container.
        setContainedBinding(this.fridayItem);
        setContainedBinding(this.mondayItem);
        this.rootLayout = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        // Clearing the tag removes the marker that mapBindings used to find this view; it is not
        // needed once the view is stored.
        this.rootLayout.setTag(null);
        setContainedBinding(this.saturdayItem);
        setContainedBinding(this.sundayItem);
        setContainedBinding(this.thursdayItem);
        this.titleTextView.setTag(null);
        setContainedBinding(this.tuesdayItem);
        setContainedBinding(this.wednesdayItem);
        this.workingHoursContainer.setTag(null);
        // Tagging the root lets the binding be found again from the view, and invalidateAll then
        // schedules the first full pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only the 0x200 bit is set, yet both masks in executeBindings include it (0x300
                // and 0x280), so the next pass rewrites the title and the editable flag on every
                // item.
                mDirtyFlags = 0x200L;
        }
        // Each item is invalidated on its own because its dirty state is not held in this
        // binding's flags.
        mondayItem.invalidateAll();
        tuesdayItem.invalidateAll();
        wednesdayItem.invalidateAll();
        thursdayItem.invalidateAll();
        fridayItem.invalidateAll();
        saturdayItem.invalidateAll();
        sundayItem.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // This binding's flags are read under the same lock the setters and executeBindings
            // use; the item checks follow outside it and stop at the first item with pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mondayItem.hasPendingBindings()) {
            return true;
        }
        if (tuesdayItem.hasPendingBindings()) {
            return true;
        }
        if (wednesdayItem.hasPendingBindings()) {
            return true;
        }
        if (thursdayItem.hasPendingBindings()) {
            return true;
        }
        if (fridayItem.hasPendingBindings()) {
            return true;
        }
        if (saturdayItem.hasPendingBindings()) {
            return true;
        }
        if (sundayItem.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Ids 3 and 10 are the ids the two setters pass to notifyPropertyChanged; an unknown id
        // returns false and changes nothing, while a value of the wrong type fails the cast.
        boolean variableSet = true;
        if (3 == variableId) {
            setIsEditable((java.lang.Boolean) variable);
        }
        else if (10 == variableId) {
            setWorkingHoursTitle((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIsEditable(@Nullable java.lang.Boolean IsEditable) {
        // A null value is stored and forwarded unchanged; the 0x80 bit makes the next pass push it
        // to all seven items.
        this.mIsEditable = IsEditable;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setWorkingHoursTitle(@Nullable java.lang.String WorkingHoursTitle) {
        // The 0x100 bit makes the next pass rewrite only the title, since the editable mask 0x280
        // does not include it.
        this.mWorkingHoursTitle = WorkingHoursTitle;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // The same owner is handed to every item so their bindings follow the same lifecycle as
        // this one.
        super.setLifecycleOwner(lifecycleOwner);
        mondayItem.setLifecycleOwner(lifecycleOwner);
        tuesdayItem.setLifecycleOwner(lifecycleOwner);
        wednesdayItem.setLifecycleOwner(lifecycleOwner);
        thursdayItem.setLifecycleOwner(lifecycleOwner);
        fridayItem.setLifecycleOwner(lifecycleOwner);
        saturdayItem.setLifecycleOwner(lifecycleOwner);
        sundayItem.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids follow the order in the flag mapping below, not weekday order: 0 is
        // Friday and 5 is Monday.
        switch (localFieldId) {
            case 0 :
                return onChangeFridayItem((com.syvitor.databinding.WorkingHourItemBinding) object, fieldId);
            case 1 :
                return onChangeSundayItem((com.syvitor.databinding.WorkingHourItemBinding) object, fieldId);
            case 2 :
                return onChangeTuesdayItem((com.syvitor.databinding.WorkingHourItemBinding) object, fieldId);
            case 3 :
                return onChangeSaturdayItem((com.syvitor.databinding.WorkingHourItemBinding) object, fieldId);
            case 4 :
                return onChangeThursdayItem((com.syvitor.databinding.WorkingHourItemBinding) object, fieldId);
            case 5 :
                return onChangeMondayItem((com.syvitor.databinding.WorkingHourItemBinding) object, fieldId);
            case 6 :
                return onChangeWednesdayItem((com.syvitor.databinding.WorkingHourItemBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFridayItem(com.syvitor.databinding.WorkingHourItemBinding FridayItem, int fieldId) {
        // Only field id 0 counts as a change for an item; any other id returns false and sets no
        // bit. The other six handlers follow the same rule.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSundayItem(com.syvitor.databinding.WorkingHourItemBinding SundayItem, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTuesdayItem(com.syvitor.databinding.WorkingHourItemBinding TuesdayItem, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSaturdayItem(com.syvitor.databinding.WorkingHourItemBinding SaturdayItem, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeThursdayItem(com.syvitor.databinding.WorkingHourItemBinding ThursdayItem, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMondayItem(com.syvitor.databinding.WorkingHourItemBinding MondayItem, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeWednesdayItem(com.syvitor.databinding.WorkingHourItemBinding WednesdayItem, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and reset in one locked step, so a setter that runs during this pass
        // sets a fresh bit and gets a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Values are read after the flags are taken, so the pass uses the latest stored title and
        // editable flag.
        java.lang.Boolean isEditable = mIsEditable;
        java.lang.String workingHoursTitle = mWorkingHoursTitle;
        // Example: after setWorkingHoursTitle alone the flags are 0x100; 0x100 & 0x300 is nonzero,
        // so the title is set, while 0x100 & 0x280 is zero, so the items are left alone.
        if ((dirtyFlags & 0x300L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleTextView, workingHoursTitle);
        }
        // Item-change bits 0x1 through 0x40 are in neither mask; they only keep hasPendingBindings
        // true until this pass clears them.
        if ((dirtyFlags & 0x280L) != 0) {

            this.fridayItem.setIsEditable(isEditable);
            this.mondayItem.setIsEditable(isEditable);
            this.saturdayItem.setIsEditable(isEditable);
            this.sundayItem.setIsEditable(isEditable);
            this.thursdayItem.setIsEditable(isEditable);
            this.tuesdayItem.setIsEditable(isEditable);
            this.wednesdayItem.setIsEditable(isEditable);
        }
        // Each item's pending bindings run after its editable value was pushed above, so the item
        // shows the new value in this same pass.
        executeBindingsOn(mondayItem);
        executeBindingsOn(tuesdayItem);
        executeBindingsOn(wednesdayItem);
        executeBindingsOn(thursdayItem);
        executeBindingsOn(fridayItem);
        executeBindingsOn(saturdayItem);
        executeBindingsOn(sundayItem);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): fridayItem
        flag 1 (0x2L): sundayItem
        flag 2 (0x4L): tuesdayItem
        flag 3 (0x8L): saturdayItem
        flag 4 (0x10L): thursdayItem
        flag 5 (0x20L): mondayItem
        flag 6 (0x40L): wednesdayItem
        flag 7 (0x80L): isEditable
        flag 8 (0x100L): workingHoursTitle
        flag 9 (0x200L): null
    flag mapping end*/
}
