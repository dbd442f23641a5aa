/*
 * Persists one count-up timer per form and signed-in user in the "TIMER" shared preferences, as
 * Gson JSON of a CounterUpTimerModel. saveTimerObj, getTimerObj and clear(int) build the same key
 * from the form id and the session's user id, so each sees only the current user's entries.
 */
package com.syvitor.datastore.dao;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.utils.CounterUpTimer;
import com.syvitor.utils.CounterUpTimerModel;

import timber.log.Timber;

public class TimerDao {

    SharedPreferences sharedPreferences;
    Gson gson;

    public TimerDao() {
        sharedPreferences = SyviTorApplication.getInstance()
                .getSharedPreferences("TIMER", 0);
        // serializeNulls keeps null model fields in the stored JSON instead of omitting them.
        gson = new GsonBuilder().serializeNulls().create();
    }

    /*
     * If the timer obj is null, its saved entry is cleared from shared pref
     * */
    public void saveTimerObj(int formId, CounterUpTimer counterUpTimer) {
        Timber.tag("TimerSave").e("SaveTimer");
        int userId = SyviTorApplication.getInstance().getSession().userId;
        // The key is the two numbers joined as text: formId 12 and userId 345 give "12345".
        String timerShapeName = formId + String.valueOf(userId);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (counterUpTimer != null) {
            CounterUpTimerModel timerModel = new CounterUpTimerModel(counterUpTimer);
            editor.putString(timerShapeName, gson.toJson(timerModel));
            editor.apply();
        } else {
            // A null timer deletes the stored entry instead of writing anything.
            clear(formId);
        }
    }

    public CounterUpTimer getTimerObj(int formId) {
        Timber.tag("TimerSave").e("GetTimer");
        int userId = SyviTorApplication.getInstance().getSession().userId;
        String timerShapeName = formId + String.valueOf(userId);
        String jsonStr = sharedPreferences.getString(timerShapeName, "");
        // When nothing is stored, a new CounterUpTimer(true) is returned rather than null, so
        // callers always get a timer.
        if (jsonStr != null && !jsonStr.isEmpty())
            return new CounterUpTimer(gson.fromJson(jsonStr, CounterUpTimerModel.class));
        else
            return new CounterUpTimer(true);      //return empty timer obj
    }


    /**
     * Wipes timers for every form and every user, unlike clear(int).
     */
    public void clear() {
        sharedPreferences.edit().clear().apply();
    }

    public void clear(int formId) {
        Timber.tag("TimerSave").e("ClearTimer");
        int userId = SyviTorApplication.getInstance().getSession().userId;
        String timerShapeName = formId + String.valueOf(userId);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(timerShapeName);
        editor.apply();
    }
}
