/*
 * Abstract binding for the visit time summary layout. It holds final references to the layout's
 * text views, accept button, notes input and three included time-in/time-out card bindings, plus
 * three nullable Boolean variables that decide each card's delete button. Subclasses implement the
 * setters and the rebinding, while this class supplies the getters and static factories. The
 * overloads without a component use the default DataBindingComponent and delegate to the versions
 * that take one, which inflate activity_visit_time_summary; bind attaches to a view already
 * inflated from that layout.
 */
package com.syvitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.syvitor.R;

public abstract class ActivityVisitTimeSummaryBinding extends ViewDataBinding {

    @NonNull
    public final TextView addTimeSetTextView;

    @NonNull
    public final TextView bottomText;

    @NonNull
    public final Button buttonAccept;

    /**
     * The three card fields are nested bindings of the same included layout, one per time set, and
     * each has its own delete-button variable below.
     */
    @NonNull
    public final ViewCardTimeinTimeoutCardBinding firstTimeSet;

    @NonNull
    public final TextInputEditText inputNotes;

    @NonNull
    public final TextView notesLabel;

    @NonNull
    public final TextView restoreButton;

    @NonNull
    public final ViewCardTimeinTimeoutCardBinding secondTimeSet;

    @NonNull
    public final ViewCardTimeinTimeoutCardBinding thirdTimeSet;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView totalDurationLabel;

    /**
     * A boxed Boolean, so null stays a separate state from false and is passed on to the card as
     * is.
     */
    @Bindable
    protected Boolean mShowDeleteButtonFirstTimeset;

    @Bindable
    protected Boolean mShowDeleteButtonSecondTimeset;

    @Bindable
    protected Boolean mShowDeleteButtonThirdTimeset;

    /**
     * Fields are set once here from views the subclass has already located; _localFieldCount tells
     * the base class how many observable fields to track.
     */
    protected ActivityVisitTimeSummaryBinding(Object _bindingComponent, View _root,
        int _localFieldCount, TextView addTimeSetTextView, TextView bottomText, Button buttonAccept,
        ViewCardTimeinTimeoutCardBinding firstTimeSet, TextInputEditText inputNotes,
        TextView notesLabel, TextView restoreButton, ViewCardTimeinTimeoutCardBinding secondTimeSet,
        ViewCardTimeinTimeoutCardBinding thirdTimeSet, TextView title, TextView totalDurationLabel) {
        super(_bindingComponent, _root, _localFieldCount);
        this.addTimeSetTextView = addTimeSetTextView;
        this.bottomText = bottomText;
        this.buttonAccept = buttonAccept;
        this.firstTimeSet = firstTimeSet;
        this.inputNotes = inputNotes;
        this.notesLabel = notesLabel;
        this.restoreButton = restoreButton;
        this.secondTimeSet = secondTimeSet;
        this.thirdTimeSet = thirdTimeSet;
        this.title = title;
        this.totalDurationLabel = totalDurationLabel;
    }

    /**
     * The subclass provides the setter; the getter below returns only what was last stored in the
     * field.
     */
    public abstract void setShowDeleteButtonFirstTimeset(@Nullable Boolean showDeleteButtonFirstTimeset);

    @Nullable
    public Boolean getShowDeleteButtonFirstTimeset() {
        return mShowDeleteButtonFirstTimeset;
    }

    public abstract void setShowDeleteButtonSecondTimeset(@Nullable Boolean showDeleteButtonSecondTimeset);

    @Nullable
    public Boolean getShowDeleteButtonSecondTimeset() {
        return mShowDeleteButtonSecondTimeset;
    }

    public abstract void setShowDeleteButtonThirdTimeset(@Nullable Boolean showDeleteButtonThirdTimeset);

    @Nullable
    public Boolean getShowDeleteButtonThirdTimeset() {
        return mShowDeleteButtonThirdTimeset;
    }

    @NonNull
    public static ActivityVisitTimeSummaryBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses whatever default component is currently set on DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityVisitTimeSummaryBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot true the inflated view is added to root; a non-null root also supplies
        // the layout parameters.
        return ViewDataBinding.<ActivityVisitTimeSummaryBinding>inflateInternal(inflater, R.layout.activity_visit_time_summary, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityVisitTimeSummaryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityVisitTimeSummaryBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // Inflated with no parent and not attached, so the caller must add the returned root to a
        // view hierarchy.
        return ViewDataBinding.<ActivityVisitTimeSummaryBinding>inflateInternal(inflater, R.layout.activity_visit_time_summary, null, false, component);
    }

    @NonNull
    public static ActivityVisitTimeSummaryBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityVisitTimeSummaryBinding bind(@NonNull View view,
        @Nullable Object component) {
        // The base bind looks up the binding for this layout id; the cast assumes the view was
        // inflated from activity_visit_time_summary.
        return (ActivityVisitTimeSummaryBinding)bind(component, view, R.layout.activity_visit_time_summary);
    }
}
