/*
 * Binds the sales-goals screen layout by mapping four view slots: the root constraint layout, an
 * included toolbar binding, a store-name text view and a list. It passes a toolbar title string
 * into the included toolbar. setToolBarTitle stores the title, sets a dirty bit and requests a
 * rebind. executeBindings then reads and clears the bits under the lock, sends the title to the
 * toolbar only when its bit or the invalidate-all bit is set, and then runs the toolbar's own
 * pending bindings. Invalidation, pending-binding checks and the lifecycle owner are all passed
 * down to the contained toolbar.
 */
package com.syvitor.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.syvitor.R;

public class ActivitySalesGoalsBindingImpl extends ActivitySalesGoalsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Four slots: 0 is the root, 1 is the included toolbar, and 2 and 3 are the id-tagged
        // views below; the include is declared under slot 0 with its layout placed in slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, 
            new String[] {"top_toolbar"},
            new int[] {1},
            new int[] {R.layout.top_toolbar});
        // These views carry ids but no bound expressions; mapBindings stores them at the given
        // indexes so the constructor can cast bindings[2] and bindings[3].
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.storeName, 2);
        sViewsWithIds.put(R.id.salesGoalsList, 3);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivitySalesGoalsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root view tree and returns the array that the private constructor
        // unpacks; the 4 must equal the slot total used for sIncludes.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ActivitySalesGoalsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed local fields; only field 0, the included toolbar, is
        // watched (see onFieldChange).
        super(bindingComponent, root, 1
            , (com.syvitor.databinding.TopToolbarBinding) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setContainedBinding(this.includedToolbar);
        setRootTag(root);
        // Starts with everything pending, so the first executeBindings sends the initial title.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than ORed, so only the invalidate-all bit 0x4 is left, and the
                // 0x6 mask in executeBindings covers it.
                mDirtyFlags = 0x4L;
        }
        includedToolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Own bits are checked under the lock first; the toolbar's pending state counts too,
            // because its work runs inside this binding's executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (includedToolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 9 is the same id passed to notifyPropertyChanged by the setter; any other id returns
        // false so the caller knows the value was not taken, and a non-String value for id 9 fails
        // the cast.
        if (9 == variableId) {
            setToolBarTitle((String) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setToolBarTitle(@Nullable String ToolBarTitle) {
        this.mToolBarTitle = ToolBarTitle;
        synchronized(this) {
            // Bit 0x2 makes the next executeBindings send the title.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        includedToolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeIncludedToolbar((com.syvitor.databinding.TopToolbarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIncludedToolbar(com.syvitor.databinding.TopToolbarBinding IncludedToolbar, int fieldId) {
        // Only field id 0 from the toolbar marks bit 0x1; that bit is outside the 0x6 mask, so it
        // never re-sends the title.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the bits under the lock means a setter called during binding
            // sets fresh bits for the next pass instead of having them wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String toolBarTitle = mToolBarTitle;
        // 0x6 is title bit 0x2 plus invalidate-all 0x4; for example flags 0x1 (toolbar change
        // only) gives 0x1 & 0x6 = 0, so the title is not re-sent.
        if ((dirtyFlags & 0x6L) != 0) {
            this.includedToolbar.setTitle(toolBarTitle);
        }
        executeBindingsOn(includedToolbar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): includedToolbar
        flag 1 (0x2L): toolBarTitle
        flag 2 (0x4L): invalidate all
    flag mapping end*/
}
