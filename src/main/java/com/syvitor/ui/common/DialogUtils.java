/*
 * Builds and immediately shows dialogs styled with R.style.DialogTheme, passing button clicks back
 * to the caller through one of two callback interfaces. The two-button overload hands positive and
 * negative clicks to AlertDialogCallBack. The one-button overload cannot be cancelled and gives
 * its callback the DialogInterface that was clicked.
 */
package com.syvitor.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.syvitor.R;

public class DialogUtils {
    /**
     * Receives the clicks of the two-button warning dialog; exactly one of the two methods runs
     * for each button press.
     */
    public interface AlertDialogCallBack {
        void onPositiveButtonClick();

        void onNegativeButtonClick();
    }

    /**
     * Receives the single button press of the non-cancelable dialog, along with the dialog, so the
     * caller can act on or dismiss it.
     */
    public interface WarningDialogCallBack {
        void onPositiveButtonClick(final DialogInterface dialogInterface);
    }

    public static void showWarningDialog(final Context context,
                                         final String title,
                                         final String message,
                                         final String positiveButton,
                                         final String negativeButton,
                                         final AlertDialogCallBack alertDialogCallBack) {
        // Each lambda calls the callback from the button's click listener; AlertDialog's standard
        // buttons then dismiss the dialog themselves.
        final AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(context, R.style.DialogTheme)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(positiveButton,
                                (dialog, which) -> alertDialogCallBack.onPositiveButtonClick()
                        )
                        .setNegativeButton(negativeButton,
                                (dialog, which) -> alertDialogCallBack.onNegativeButtonClick()
                        );
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public static void showWarningDialog(final Context context,
                                         final String title,
                                         final String message,
                                         final String positiveButton,
                                         final WarningDialogCallBack warningDialogCallBack) {
        // setCancelable(false) blocks the back key and outside touches, so the positive button is
        // the only way the user closes this dialog.
        final AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(context, R.style.DialogTheme)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(positiveButton,
                                (dialog, which) -> warningDialogCallBack.onPositiveButtonClick(dialog)
                        )
                        .setCancelable(false);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
