/*
 * Manager that exposes the AsyncTask currently held for it, whose result type is Response, through
 * getCurrentTask.
 */
package com.syvitor.manager;

import android.content.Context;
import android.os.AsyncTask;

public class UserTaskManager extends AbstractManager {

    private AsyncTask<Void, Void, Response> currentTask;

    public UserTaskManager(Context context) {
        super(context);
    }

    public AsyncTask<Void, Void, Response> getCurrentTask() {
        return currentTask;
    }
}
