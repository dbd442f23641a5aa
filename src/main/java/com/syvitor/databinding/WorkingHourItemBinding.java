/*
 * Binds one working-hours row layout and exposes its views as fields: day label, from/to hour
 * texts, open label, open switch, guidelines and container. It also holds an isEditable value in
 * mIsEditable. Callers get an instance from an inflate overload, which builds the row from
 * R.layout.working_hour_item, or from bind on an existing view. Both paths go through
 * ViewDataBinding and return a subclass that implements setIsEditable.
 */
package com.syvitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syvitor.R;

public abstract class WorkingHourItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView dayOfWeekLabel;

  @NonNull
  public final Guideline horizontalGuideline;

  @NonNull
  public final TextView hourFrom;

  @NonNull
  public final TextView hourTo;

  @NonNull
  public final Guideline middleVerticalGuideline;

  @NonNull
  public final TextView openTextView;

  @NonNull
  public final SwitchCompat storeOpenSwitch;

  @NonNull
  public final TextView toTextView;

  @NonNull
  public final ConstraintLayout workingHoursContainer;

  /**
   * Backs isEditable; the subclass writes it in setIsEditable and getIsEditable reads it back, so
   * it is null until a value is set.
   */
  @Bindable
  protected Boolean mIsEditable;

  /**
   * Stores the view references the subclass passes in; the first three arguments go to
   * ViewDataBinding, where _localFieldCount is the number of observable fields the base tracks.
   */
  protected WorkingHourItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView dayOfWeekLabel, Guideline horizontalGuideline, TextView hourFrom,
      TextView hourTo, Guideline middleVerticalGuideline, TextView openTextView,
      SwitchCompat storeOpenSwitch, TextView toTextView, ConstraintLayout workingHoursContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dayOfWeekLabel = dayOfWeekLabel;
    this.horizontalGuideline = horizontalGuideline;
    this.hourFrom = hourFrom;
    this.hourTo = hourTo;
    this.middleVerticalGuideline = middleVerticalGuideline;
    this.openTextView = openTextView;
    this.storeOpenSwitch = storeOpenSwitch;
    this.toTextView = toTextView;
    this.workingHoursContainer = workingHoursContainer;
  }

  public abstract void setIsEditable(@Nullable Boolean isEditable);

  @Nullable
  public Boolean getIsEditable() {
    return mIsEditable;
  }

  @NonNull
  public static WorkingHourItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument form, using the default component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static WorkingHourItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the parent only supplies layout parameters and the row is not added
    // to it.
    return ViewDataBinding.<WorkingHourItemBinding>inflateInternal(inflater, R.layout.working_hour_item, root, attachToRoot, component);
  }

  @NonNull
  public static WorkingHourItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static WorkingHourItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and attachToRoot false, so the caller must add the returned root
    // view itself.
    return ViewDataBinding.<WorkingHourItemBinding>inflateInternal(inflater, R.layout.working_hour_item, null, false, component);
  }

  public static WorkingHourItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static WorkingHourItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding for a view of layout working_hour_item, cast to this type.
    return (WorkingHourItemBinding)bind(component, view, R.layout.working_hour_item);
  }
}
