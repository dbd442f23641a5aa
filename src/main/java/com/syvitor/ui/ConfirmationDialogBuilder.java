package com.syvitor.ui;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.syvitor.R;

/**
 * Class used to display common confirmation dialogs.
 *
 */
public class ConfirmationDialogBuilder extends AlertDialog.Builder {

    /**
     * Constructor that builds the ConfirmationDialog and also sets the OnClickListeners
     * @param context the base Context from which the Dialog was created
     * @param message the message to be shown
     * @param onYesListener the OnClickListener when Yes is selected
     * @param onNoListener the OnClickListener when No is selected
     */


    public ConfirmationDialogBuilder(Context context, String message,
                                     DialogInterface.OnClickListener onYesListener, DialogInterface.OnClickListener onNoListener) {
        // Yes/No strings are loaded from resources, then passed to the general constructor.
        this(context, null, message, context.getResources().getString(R.string.yes),
                context.getResources().getString(R.string.no), onYesListener, onNoListener);
    }

    public ConfirmationDialogBuilder(Context context, String title, String message, String positiveButtonText,
                                     String negativeButtonText, DialogInterface.OnClickListener onYesListener, DialogInterface.OnClickListener onNoListener) {
        // Every variant applies DialogTheme and turns off cancelling, so back or an outside tap
        // cannot dismiss the dialog without a button choice.
        super(context, R.style.DialogTheme);
        // With a null title the dialog has no title area at all.
        if (title != null) {
            setTitle(title);
        }
        setMessage(message);
        setCancelable(false);
        setPositiveButton(positiveButtonText, onYesListener);
        setNegativeButton(negativeButtonText, onNoListener);
    }

    public ConfirmationDialogBuilder(Context context, String title, String message,
                                     DialogInterface.OnClickListener onYesListener, DialogInterface.OnClickListener onNoListener){
        super(context, R.style.DialogTheme);
        if(title != null) {
            setTitle(title);
        }
        setMessage(message);
        setCancelable(false);

        // Gives the same Yes/No labels as the two-listener constructor, set by resource id here.
        setPositiveButton(R.string.yes, onYesListener);

        setNegativeButton(R.string.no, onNoListener);
    }

    /**
     * Constructor that builds the ConfirmationDialog and also sets the OnClickListeners
     * @param context the base Context from which the Dialog was created
     * @param message the message to be shown
     * @param onOkListener the OnClickListener when OK is selected
     */
    public ConfirmationDialogBuilder(Context context, String message, DialogInterface.OnClickListener onOkListener){
        // The single-button form delegates with a null title, so it shows the message and OK only.
        this(context, null, message, onOkListener);
    }

    /**
     * Constructor that builds the ConfirmationDialog and also sets the OnClickListeners
     * @param context the base Context from which the Dialog was created
     * @param title the title of the dialog
     * @param message the message to be shown
     * @param onOkListener the OnClickListener when OK is selected
     */
    public ConfirmationDialogBuilder(Context context, String title, String message, DialogInterface.OnClickListener onOkListener){
        super(context, R.style.DialogTheme);
        if(title != null) {
            setTitle(title);
        }
        setMessage(message);
        setCancelable(false);

        // There is no negative button, so OK is the only way to close this dialog.
        setPositiveButton(R.string.ok, onOkListener);
    }
}
