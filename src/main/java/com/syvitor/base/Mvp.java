/*
 * Base contracts for the model-view-presenter pattern. Views expose a Context, and presenters
 * provide an onDestroy teardown hook.
 */
package com.syvitor.base;

import android.content.Context;

public interface Mvp {

    public interface BaseModel {

    }

    public interface BasePresenter {
        void onDestroy();
    }

    public interface BaseView {
        Context getContext();
    }
}
