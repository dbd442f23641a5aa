/*
 * Abstract binding for the bottom working-hours dialog layout. It exposes a done button, a time
 * picker and its container, a title view, the hours container and seven included working-hour item
 * bindings, one per weekday. Two nullable variables are stored here: a title string and an
 * editable flag. Subclasses implement the setters and the rebinding, and the getters only read the
 * stored values. The static inflate and bind methods create or attach the binding for
 * dialog_bottom_working_hours, and the overloads without a component use the default one.
 */
package com.syvitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syvitor.R;

public abstract class DialogBottomWorkingHoursBinding extends ViewDataBinding {

    @NonNull
    public final Button done;

    /**
     * Each weekday item is a nested binding of the same item layout; the fields are in
     * alphabetical order, not weekday order, matching the constructor parameters.
     */
    @NonNull
    public final WorkingHourItemBinding fridayItem;

    @NonNull
    public final WorkingHourItemBinding mondayItem;

    @NonNull
    public final WorkingHourItemBinding saturdayItem;

    @NonNull
    public final WorkingHourItemBinding sundayItem;

    @NonNull
    public final WorkingHourItemBinding thursdayItem;

    @NonNull
    public final TimePicker timePicker;

    @NonNull
    public final ConstraintLayout timePickerContainer;

    @NonNull
    public final TextView titleTextView;

    @NonNull
    public final WorkingHourItemBinding tuesdayItem;

    @NonNull
    public final WorkingHourItemBinding wednesdayItem;

    @NonNull
    public final LinearLayout workingHoursContainer;

    @Bindable
    protected String mWorkingHoursTitle;

    /**
     * A boxed Boolean, so null stays separate from false; the effect of each value is decided by
     * the layout's expressions.
     */
    @Bindable
    protected Boolean mIsEditable;

    /**
     * Argument order must match the field order; swapping two items of the same type, such as
     * mondayItem and fridayItem, would still compile but attach the wrong days.
     */
    protected DialogBottomWorkingHoursBinding(Object _bindingComponent, View _root,
        int _localFieldCount, Button done, WorkingHourItemBinding fridayItem,
        WorkingHourItemBinding mondayItem, WorkingHourItemBinding saturdayItem,
        WorkingHourItemBinding sundayItem, WorkingHourItemBinding thursdayItem,
        TimePicker timePicker, ConstraintLayout timePickerContainer, TextView titleTextView,
        WorkingHourItemBinding tuesdayItem, WorkingHourItemBinding wednesdayItem,
        LinearLayout workingHoursContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.done = done;
        this.fridayItem = fridayItem;
        this.mondayItem = mondayItem;
        this.saturdayItem = saturdayItem;
        this.sundayItem = sundayItem;
        this.thursdayItem = thursdayItem;
        this.timePicker = timePicker;
        this.timePickerContainer = timePickerContainer;
        this.titleTextView = titleTextView;
        this.tuesdayItem = tuesdayItem;
        this.wednesdayItem = wednesdayItem;
        this.workingHoursContainer = workingHoursContainer;
    }

    /**
     * The subclass provides this setter; getWorkingHoursTitle only returns the last stored value.
     */
    public abstract void setWorkingHoursTitle(@Nullable String workingHoursTitle);

    @Nullable
    public String getWorkingHoursTitle() {
        return mWorkingHoursTitle;
    }

    /**
     * The subclass provides this setter; the getter below returns only what was last stored in
     * mIsEditable.
     */
    public abstract void setIsEditable(@Nullable Boolean isEditable);

    @Nullable
    public Boolean getIsEditable() {
        return mIsEditable;
    }

    @NonNull
    public static DialogBottomWorkingHoursBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DialogBottomWorkingHoursBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot true the inflated view is added to root; a non-null root also supplies
        // the layout parameters.
        return ViewDataBinding.<DialogBottomWorkingHoursBinding>inflateInternal(inflater, R.layout.dialog_bottom_working_hours, root, attachToRoot, component);
    }

    @NonNull
    public static DialogBottomWorkingHoursBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DialogBottomWorkingHoursBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // Inflated without a parent, so the caller attaches the returned root, for example as a
        // dialog's content.
        return ViewDataBinding.<DialogBottomWorkingHoursBinding>inflateInternal(inflater, R.layout.dialog_bottom_working_hours, null, false, component);
    }

    @NonNull
    public static DialogBottomWorkingHoursBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DialogBottomWorkingHoursBinding bind(@NonNull View view,
        @Nullable Object component) {
        // The cast assumes the view was inflated from dialog_bottom_working_hours.
        return (DialogBottomWorkingHoursBinding)bind(component, view, R.layout.dialog_bottom_working_hours);
    }
}
