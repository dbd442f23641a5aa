/*
 * Base for activities that share one blocking progress dialog and helpers to show or hide the soft
 * keyboard, with setGUI left for subclasses to build their screen. The dialog is created lazily on
 * the first show and reused afterwards. Repeated show calls only replace its message, and
 * hideProgressDialog dismisses it only while it is showing.
 */
package com.syvitor.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import timber.log.Timber;

public abstract class BaseActivity extends AppCompatActivity {

    private ProgressDialog mProgressDialog;

    protected abstract void setGUI(Bundle savedInstanceState);

    protected void showProgressDialog(Context context, String message) {

        // Built once per activity. It ignores back presses and outside touches, so it stays up
        // until hideProgressDialog is called.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setIndeterminate(true);
        }

        // Title and message are reset on every call, so a reused dialog shows only the latest
        // message.
        mProgressDialog.setTitle(null);
        mProgressDialog.setMessage(message);

        // The isShowing check keeps a second show off an already visible dialog, so a repeated
        // call just updates the text.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Hides the keyboard with current focused view
     */
    protected void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the keyboard for the given view if it takes focus
     *
     * @param view View that will get focus
     */
    protected void showKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    protected void hideProgressDialog() {

        // Any exception from dismissing is logged and swallowed, so callers of this method never
        // fail here.
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog.cancel();
            }
        } catch (Exception e) {
            Timber.tag("BASE_ACTIVITY").e(e);
        }
    }
}
