/*
 * Concrete binding for the visit time summary screen. It maps 13 view slots, wires in three
 * included card bindings and forwards the three delete-button flags to those cards. Each flag
 * setter stores its value, sets its own dirty bit and requests a rebind. executeBindings then
 * reads and clears the bits, sends each flag only when its bit or the invalidate-all bit is set,
 * and finally runs the pending bindings of all three cards. Invalidation, pending checks and the
 * lifecycle owner are passed down to the cards, and a change reported by a card sets a bit for
 * that card.
 */
package com.syvitor.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.syvitor.R;

public class ActivityVisitTimeSummaryBindingImpl extends ActivityVisitTimeSummaryBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 13 slots: 0 is the scroll view root, 1 is the linear layout holding the includes, 2 to 4
        // are the three cards, and 5 to 12 are the id-tagged views.
        sIncludes = new ViewDataBinding.IncludedLayouts(13);
        // All three includes use the same card layout under slot 1; names, indexes and layouts
        // line up by position, so the first card goes to slot 2, the second to 3 and the third to
        // 4.
        sIncludes.setIncludes(1, 
            new String[] {"view_card_timein_timeout_card", "view_card_timein_timeout_card", "view_card_timein_timeout_card"},
            new int[] {2, 3, 4},
            new int[] {R.layout.view_card_timein_timeout_card, R.layout.view_card_timein_timeout_card,
                R.layout.view_card_timein_timeout_card});
        // Views with ids but no bound expressions; the constructor reads them back by these
        // indexes.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.title, 5);
        sViewsWithIds.put(R.id.addTimeSetTextView, 6);
        sViewsWithIds.put(R.id.notes_label, 7);
        sViewsWithIds.put(R.id.inputNotes, 8);
        sViewsWithIds.put(R.id.totalDurationLabel, 9);
        sViewsWithIds.put(R.id.buttonAccept, 10);
        sViewsWithIds.put(R.id.restore_button, 11);
        sViewsWithIds.put(R.id.bottom_text, 12);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    public ActivityVisitTimeSummaryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 13 must equal the slot count given to IncludedLayouts above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ActivityVisitTimeSummaryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three local fields, one per card; arguments follow the superclass parameter order, not
        // slot order, so addTimeSetTextView comes from slot 6 and title from slot 5.
        super(bindingComponent, root, 3
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[12]
            , (android.widget.Button) bindings[10]
            , (com.syvitor.databinding.ViewCardTimeinTimeoutCardBinding) bindings[2]
            , (com.google.android.material.textfield.TextInputEditText) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[11]
            , (com.syvitor.databinding.ViewCardTimeinTimeoutCardBinding) bindings[3]
            , (com.syvitor.databinding.ViewCardTimeinTimeoutCardBinding) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[9]
            );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Registers each card as a child binding so it is tracked together with this one.
        setContainedBinding(this.firstTimeSet);
        setContainedBinding(this.secondTimeSet);
        setContainedBinding(this.thirdTimeSet);
        setRootTag(root);
        // The resulting dirty state makes the first pass send all three flags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x40 alone; it is part of each mask 0x48, 0x50 and 0x60, so a full
                // invalidate re-sends all three flags.
                mDirtyFlags = 0x40L;
        }
        firstTimeSet.invalidateAll();
        secondTimeSet.invalidateAll();
        thirdTimeSet.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True if this binding or any card has work left; the checks stop at the first one that
        // does.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (firstTimeSet.hasPendingBindings()) {
            return true;
        }
        if (secondTimeSet.hasPendingBindings()) {
            return true;
        }
        if (thirdTimeSet.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 5, 6 and 7 match the ids each setter passes to notifyPropertyChanged; unknown ids
        // return false, and null passes the Boolean cast.
        if (5 == variableId) {
            setShowDeleteButtonFirstTimeset((Boolean) variable);
        }
        else if (6 == variableId) {
            setShowDeleteButtonSecondTimeset((Boolean) variable);
        }
        else if (7 == variableId) {
            setShowDeleteButtonThirdTimeset((Boolean) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setShowDeleteButtonFirstTimeset(@Nullable Boolean ShowDeleteButtonFirstTimeset) {
        this.mShowDeleteButtonFirstTimeset = ShowDeleteButtonFirstTimeset;
        synchronized(this) {
            // Bit 0x8 belongs to the first card; the second uses 0x10 and the third 0x20.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Override
    public void setShowDeleteButtonSecondTimeset(@Nullable Boolean ShowDeleteButtonSecondTimeset) {
        this.mShowDeleteButtonSecondTimeset = ShowDeleteButtonSecondTimeset;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Override
    public void setShowDeleteButtonThirdTimeset(@Nullable Boolean ShowDeleteButtonThirdTimeset) {
        this.mShowDeleteButtonThirdTimeset = ShowDeleteButtonThirdTimeset;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        firstTimeSet.setLifecycleOwner(lifecycleOwner);
        secondTimeSet.setLifecycleOwner(lifecycleOwner);
        thirdTimeSet.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field numbers run opposite to card order: 0 is the third card and 2 is the first.
        switch (localFieldId) {
            case 0 :
                return onChangeThirdTimeSet((com.syvitor.databinding.ViewCardTimeinTimeoutCardBinding) object, fieldId);
            case 1 :
                return onChangeSecondTimeSet((com.syvitor.databinding.ViewCardTimeinTimeoutCardBinding) object, fieldId);
            case 2 :
                return onChangeFirstTimeSet((com.syvitor.databinding.ViewCardTimeinTimeoutCardBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeThirdTimeSet(com.syvitor.databinding.ViewCardTimeinTimeoutCardBinding ThirdTimeSet, int fieldId) {
        // Only field id 0 from a card counts as a change; bits 0x1, 0x2 and 0x4 are in none of the
        // flag masks, so a card change alone sends no flag.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSecondTimeSet(com.syvitor.databinding.ViewCardTimeinTimeoutCardBinding SecondTimeSet, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFirstTimeSet(com.syvitor.databinding.ViewCardTimeinTimeoutCardBinding FirstTimeSet, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing the bits under the lock keeps bits set by concurrent setter
            // calls for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean showDeleteButtonFirstTimeset = mShowDeleteButtonFirstTimeset;
        java.lang.Boolean showDeleteButtonSecondTimeset = mShowDeleteButtonSecondTimeset;
        java.lang.Boolean showDeleteButtonThirdTimeset = mShowDeleteButtonThirdTimeset;
        // 0x48 is first-card flag 0x8 plus invalidate-all 0x40; for example, after only
        // setShowDeleteButtonSecondTimeset the flags are 0x10, so only the 0x50 test passes and
        // only the second card is updated.
        if ((dirtyFlags & 0x48L) != 0) {
            this.firstTimeSet.setShowDeleteButton(showDeleteButtonFirstTimeset);
        }
        if ((dirtyFlags & 0x50L) != 0) {
            this.secondTimeSet.setShowDeleteButton(showDeleteButtonSecondTimeset);
        }
        if ((dirtyFlags & 0x60L) != 0) {
            this.thirdTimeSet.setShowDeleteButton(showDeleteButtonThirdTimeset);
        }
        // These calls run on every pass, even when no flag was sent, so each card applies its own
        // pending changes now.
        executeBindingsOn(firstTimeSet);
        executeBindingsOn(secondTimeSet);
        executeBindingsOn(thirdTimeSet);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): thirdTimeSet
        flag 1 (0x2L): secondTimeSet
        flag 2 (0x4L): firstTimeSet
        flag 3 (0x8L): showDeleteButtonFirstTimeset
        flag 4 (0x10L): showDeleteButtonSecondTimeset
        flag 5 (0x20L): showDeleteButtonThirdTimeset
        flag 6 (0x40L): invalidate all
    flag mapping end*/
}
