/*
 * Declares a fragment base whose subclasses implement searchItems and report messages through a
 * toast listener.
 */
package com.syvitor.ui;

import com.syvitor.common.CustomFragment;

public abstract class HistorySearchFragment extends CustomFragment {
    protected OnVisitHistoryFragmentListener mListener;

    public interface OnVisitHistoryFragmentListener {
        void onToastMessage(String message);
    }

    public abstract void searchItems();

}
