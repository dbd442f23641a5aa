/*
 * Runs background jobs that show progress while they work, and provides static helpers that turn
 * failures into dialogs or toasts. A subclass picks a notification style in the constructor.
 * onPreExecute then shows a progress dialog, a toast or a progress view, and onPostExecute or
 * onCancelled hides it or reports the outcome using the same style. The static show* helpers get
 * their text from buildErrorMessage and buildErrorTitle or from the caller. Several of them
 * replace that text with a connectivity message when ServiceBroker reports no data connection. The
 * application context sits in one static field that the constructor and most helpers overwrite, so
 * every task and helper shares it.
 */
package com.syvitor.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.syvitor.R;
import com.syvitor.service.ServiceBroker;
import com.syvitor.service.ServiceException;
import com.syvitor.ui.authentication.LoginActivity;
import com.syvitor.ui.form.FormDetailsActivity;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

/**
 * T is the argument type given to execute. Progress is Void, so nothing is published through
 * onProgressUpdate, and the Object result reaches onPostExecute untyped.
 */
public abstract class BaseTask<T> extends AsyncTask<T, Void, Object> {
    private static final String TAG = "BaseTask";


    /**
     * Created only by the constructor when the style is NOTIFICATION_STYLE_DIALOG, and null
     * otherwise.
     */
    protected ProgressDialog progressDialog;
    private final String taskName;
    private final View progressView;
    private final String progressMessage;
    /**
     * Not final: each lifecycle callback reads it again. If it changes after onPreExecute, the
     * later callback takes a different branch; for example, a dialog that was shown is then never
     * dismissed.
     */
    private int notificationStyle;
    /**
     * Static, so the latest constructor or static helper call decides which application instance
     * every task uses.
     */
    protected static SyviTorApplication appContext;
    private static Dialog d;

    /**
     * Any value other than these four makes onPreExecute, onPostExecute and onCancelled do nothing
     * visible.
     */
    public static final int NOTIFICATION_STYLE_NONE = 1;
    public static final int NOTIFICATION_STYLE_TOAST = 2;
    public static final int NOTIFICATION_STYLE_DIALOG = 3;
    public static final int NOTIFICATION_STYLE_VIEW_VISIBILITY = 4;


    protected BaseTask(final Context context, String taskName, int notificationStyle, int progressMessageId) {
        // The resource id is resolved with the caller's context before it delegates, so an invalid
        // id throws here rather than later.
        this(context, taskName, notificationStyle, context.getString(progressMessageId));
    }

    protected BaseTask(final Context context, String taskName, int notificationStyle, String progressMessage) {
        // With no progress view, NOTIFICATION_STYLE_VIEW_VISIBILITY shows and hides nothing.
        this(context, taskName, notificationStyle, progressMessage, null);
    }

    protected BaseTask(final Context context, String taskName, int notificationStyle, String progressMessage, View progressView) {
        // The cast requires the application class to be SyviTorApplication; any other type
        // throws ClassCastException here.
        appContext = (SyviTorApplication) context.getApplicationContext();
        this.taskName = taskName;
        this.progressView = progressView;
        this.progressMessage = progressMessage;
        this.notificationStyle = notificationStyle;

        if (notificationStyle == NOTIFICATION_STYLE_DIALOG) {

            // A null progressMessage falls back to the generic please_wait string; otherwise the
            // message is formatted into task_working_message.
            String taskWorkingMessage = progressMessage!=null?appContext.getString(R.string.task_working_message, progressMessage): context.getString(R.string.please_wait);
            progressDialog= new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            // Because the dialog is not cancelable, back presses and outside touches do not
            // dismiss it. The cancel listener below runs only when code calls cancel() on the
            // dialog.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(taskWorkingMessage);
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel(true) may interrupt the worker thread, and AsyncTask then calls
                    // onCancelled instead of onPostExecute.
                    BaseTask.this.cancel(true);
                    enableSubmitButton();
                }
    	    });
        }
    }
    public void enableSubmitButton(){
        // Only a task whose name matches GetLocationTask, ignoring case, re-enables the static
        // fab. Any other name leaves it unchanged.
        if (taskName.equalsIgnoreCase("GetLocationTask")) {
            // The static fab can be null when no form details screen has created it.
            if (FormDetailsActivity.fab!=null)
                FormDetailsActivity.fab.setEnabled(true);
        }
    }

    public void setNotificationStyle(int notificationStyle) {
        this.notificationStyle = notificationStyle;
    }

    public static void showRetryErrorDialog(final Context context, String title, String message, android.content.DialogInterface.OnClickListener tryAgainListener, android.content.DialogInterface.OnClickListener cancelListener) {
        // Any failure while building or showing the dialog is logged and swallowed, so the caller
        // gets no signal that nothing appeared.
        try{
            Timber.tag(TAG).e("static.showRetryErrorDialog() => " + message);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context,R.style.DialogTheme)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.retry, tryAgainListener)
                    .setNegativeButton(R.string.cancel, cancelListener);
            dialogBuilder.create().show();
    	}
    	catch(Exception ex){
            Timber.tag(TAG).e("static.showRetryErrorDialog() => " + ex.getMessage());
    	}
    }

    public static void showGpsErrorDialog(final Context context, Exception e, android.content.DialogInterface.OnClickListener tryAgainListener, android.content.DialogInterface.OnClickListener cancelListener) {
        try{
            Timber.tag(TAG).e("static.showGpsErrorDialog() => " + e.getMessage());
            // The message comes from buildErrorMessage and can be a connectivity title and message
            // joined by a pipe character; it is shown as is.
            String message = buildErrorMessage(context, e);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context,R.style.DialogTheme)
                    .setTitle(R.string.gps_error)
                    .setMessage(message)
                    .setPositiveButton(R.string.retry, tryAgainListener)
                    .setNegativeButton(R.string.cancel, cancelListener);

            dialogBuilder.create().show();
    	}
    	catch(Exception ex){
            Timber.tag(TAG).e("static.showGpsErrorDialog() => " + ex.getMessage());
    	}
    }

    public static void showGpsErrorDialog(final Context context, Exception e, android.content.DialogInterface.OnClickListener tryAgainListener, android.content.DialogInterface.OnClickListener SkipListener, android.content.DialogInterface.OnClickListener cancelListener) {
        try{
            Timber.tag(TAG).e("static.showGpsErrorDialog() => " + e.getMessage());
            String message = buildErrorMessage(context, e);

            // With a null skip listener, this builds the same Retry and Cancel dialog as the
            // four-argument overload. Otherwise a neutral Skip button sits between them.
            if (SkipListener==null) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context,R.style.DialogTheme)
                        .setTitle(R.string.gps_error)
                        .setMessage(message)
                        .setPositiveButton(R.string.retry, tryAgainListener)
                        .setNegativeButton(R.string.cancel, cancelListener);

                dialogBuilder.create().show();
            } else {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context,R.style.DialogTheme)
                        .setTitle(R.string.gps_error)
                        .setMessage(message)
                        .setPositiveButton(R.string.retry, tryAgainListener)
                        .setNeutralButton(R.string.skip, SkipListener)
                        .setNegativeButton(R.string.cancel, cancelListener);

                dialogBuilder.create().show();
            }
    	}
    	catch(Exception ex){
            Timber.tag(TAG).e("static.showGpsErrorDialog() => " + ex.getMessage());
    	}
    }

    /**
     * Show dialog with proper error message or title and message, when we recieve service exception
     * @param context context on which dialog to be shown
     * @param e Service exception
     */
    public static void showServiceErrorDialog(final Context context, Exception e) {
        try{
            Timber.tag(TAG).e("static.showServiceErrorDialog() => " + e.getMessage());
            String message = buildErrorMessage(context, e);
            // The title is the ServiceException's own title when that is set, and the server_error
            // string otherwise.
            String title = buildErrorTitle(context, e);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context,R.style.DialogTheme)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null);

            dialogBuilder.create().show();

    	}
    	catch(Exception ex){
    		Timber.tag(TAG).e("static.showServiceErrorDialog() => " + ex.getMessage());
    	}
    }

    /**
     * Show dialog with server error message as title
     * @param context
     * @param errMessage message for which dialog to shown
     */
    public static void showServiceErrorDialog(final Context context, String errMessage) {
        // Reassigns the shared static context before any string lookup that uses appContext.
        appContext = (SyviTorApplication) context.getApplicationContext();
        try{
            String title = "";
            String message = "";
            Timber.tag(TAG).e("static.showServiceErrorDialog() => " + errMessage);


            // When offline, the caller's text is dropped entirely in favour of the connectivity
            // title and message.
            if(!ServiceBroker.hasDataConnectivity(context)){
                title = appContext.getString(R.string.value_alert_getconnected_title);
                message = appContext.getString(R.string.value_alert_getconnected_message);
            }else {
                // A message that already contains the connectivity text keeps its full wording but
                // gets the connectivity title instead of server_error.
                if(errMessage.contains(appContext.getString(R.string.value_alert_getconnected_message))) {
                    title = appContext.getString(R.string.value_alert_getconnected_title);
                    message = errMessage;
                }else {
                    title = context.getString(R.string.server_error) ;
                    message = errMessage;
                }
            }
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context,R.style.DialogTheme)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null);

            dialogBuilder.create().show();

        }
        catch(Exception ex){
            ex.printStackTrace();
            Timber.tag(TAG).e("static.showServiceErrorDialog() => " + ex.getMessage());
        }
    }

    /**
     * Show dialog with update pending message as title
     * @param context
     * @param errMessage message for which dialog to shown
     */

    public static void showUpdatePendingErrorDialog(final Context context, String errMessage) {
        // Follows the same steps as showServiceErrorDialog(Context, String); only the online,
        // non-connectivity title differs: update_pending instead of server_error.
        appContext = (SyviTorApplication) context.getApplicationContext();
        try{
            String title = "";
            String message = "";
            Timber.tag(TAG).e("static.showServiceErrorDialog() => " + errMessage);


            if(!ServiceBroker.hasDataConnectivity(context)){
                title = appContext.getString(R.string.value_alert_getconnected_title);
                message = appContext.getString(R.string.value_alert_getconnected_message);
            }else {
                if(errMessage.contains(appContext.getString(R.string.value_alert_getconnected_message))) {
                    title = appContext.getString(R.string.value_alert_getconnected_title);
                    message = errMessage;
                }else {
                    title = context.getString(R.string.update_pending) ;
                    message = errMessage;
                }
            }
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context,R.style.DialogTheme)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null);

            dialogBuilder.create().show();

        }
        catch(Exception ex){
            ex.printStackTrace();
            Timber.tag(TAG).e("static.showServiceErrorDialog() => " + ex.getMessage());
        }
    }


    /**
     * Show dialog with title that set by developer
     * @param context
     * @param title set custom title
     * @param message set  custom message
     */
    public static void showServiceErrorDialog(final Context context, String title, String message) {
        appContext = (SyviTorApplication) context.getApplicationContext();
        try{
            Timber.tag(TAG).e("static.showServiceErrorDialog() => " + message);

            // The only override is for no connectivity; when online, the caller's title and
            // message are shown unchanged.
            if(!ServiceBroker.hasDataConnectivity(context)){
                title = appContext.getString(R.string.value_alert_getconnected_title);
                message = appContext.getString(R.string.value_alert_getconnected_message);
            }
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context,R.style.DialogTheme)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null);

            dialogBuilder.create().show();

        }
        catch(Exception ex){
            Timber.tag(TAG).e("static.showServiceErrorDialog() => " + ex.getMessage());
        }
    }

    public static void showServiceErrorDialogOrToast(final Context context, String title, String message) {
        appContext = (SyviTorApplication) context.getApplicationContext();
        try{
            Timber.tag(TAG).e("static.showServiceErrorDialog() => " + message);

            // The dialog appears only when offline. When online, the error goes to a long toast as
            // title and message joined by a space.
            if(!ServiceBroker.hasDataConnectivity(context)){
                title = appContext.getString(R.string.value_alert_getconnected_title);
                message = appContext.getString(R.string.value_alert_getconnected_message);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context,R.style.DialogTheme)
                                .setTitle(title)
                                .setMessage(message)
                                .setPositiveButton(R.string.ok, null);

                dialogBuilder.create().show();
            }
            else {
                showErrorToast(context, title, message);
            }

        }
        catch(Exception ex){
            ex.printStackTrace();
            Timber.tag(TAG).e("static.showServiceErrorDialog() => " + ex.getMessage());
        }
    }


    @Override
    protected void onPreExecute() {
    	super.onPreExecute();

    	try{


            if (notificationStyle == NOTIFICATION_STYLE_DIALOG) {
                // This null check matters when setNotificationStyle switched to DIALOG after
                // construction, since no dialog was created then.
                if (progressDialog!=null){
                        progressDialog.show();
                }
    		}else if (notificationStyle == NOTIFICATION_STYLE_TOAST) {
                // The toast uses the application context, so it does not depend on the activity
                // that started the task.
                String otherTaskRunningMessage = appContext.getString(R.string.task_working_on_background_message, this.progressMessage);
    			Toast.makeText(appContext, otherTaskRunningMessage, Toast.LENGTH_LONG).show();
    		}else if (notificationStyle == NOTIFICATION_STYLE_VIEW_VISIBILITY) {
                if (progressView!=null)
                    progressView.setVisibility(View.VISIBLE);
    		}
    	}
    	catch(Exception ex){
            Timber.tag(TAG).e(taskName + ".onPreExecute() => " + ex.getMessage());
    	}
    }

    @Override
    protected void onCancelled() {
    	super.onCancelled();

        Timber.tag(TAG).i(taskName + ".onCancelled()");

        try{

            if (notificationStyle == NOTIFICATION_STYLE_DIALOG) {
                // There is no null check here. If the style was switched to DIALOG after
                // construction, the NullPointerException is caught and logged below.
                progressDialog.dismiss();
    		}else if (notificationStyle == NOTIFICATION_STYLE_TOAST) {
    			Toast.makeText(appContext, R.string.task_cancelled_message, Toast.LENGTH_LONG).show();
    		}else if (notificationStyle == NOTIFICATION_STYLE_VIEW_VISIBILITY) {
                if (progressView!=null)
                    progressView.setVisibility(View.GONE);
    		}
    	}
    	catch(Exception ex){
            Timber.tag(TAG).e(taskName + ".onCancelled() => " + ex.getMessage());
    	}
    }

    @Override
    protected void onPostExecute(Object result) {
    	// The base ignores result. An override that calls super still gets the progress UI hidden
    	// or the completion toast shown.
    	super.onPostExecute(result);

        try{
            if (notificationStyle == NOTIFICATION_STYLE_DIALOG) {
                progressDialog.dismiss();

    		}else if (notificationStyle == NOTIFICATION_STYLE_TOAST) {
    			Toast.makeText(appContext, R.string.task_completed_message, Toast.LENGTH_LONG).show();
    		}else if (notificationStyle == NOTIFICATION_STYLE_VIEW_VISIBILITY) {
                if (progressView!=null)
                    progressView.setVisibility(View.GONE);
    		}
    	}
    	catch(Exception ex){
            Timber.tag(TAG).e(taskName + ".onPostExecute() => " + ex.getMessage());
    	}
    }

    public static void showErrorToast(final Context context, Exception e) {
	    // Goes through the same message mapping as the dialogs, so a ServiceException raised while
	    // offline shows the pipe-joined connectivity text.
	    String message = buildErrorMessage(context, e);
	    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

    public static void showErrorToast(final Context context, String errMessage) {
    	Toast.makeText(context, errMessage, Toast.LENGTH_LONG).show();
	}

    public static void showErrorToast(final Context context, String title,String errMessage) {
        // Title and message are joined by a single space, for example a title "Error" and message
        // "Timeout" give "Error Timeout".
        Toast.makeText(context, title+" "+errMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * A ServiceException maps to its own message when online, or to the pipe-joined connectivity
     * title and message when offline. Other exceptions get screen-specific strings, and only
     * LoginActivity distinguishes between exception types.
     */
    private static String buildErrorMessage(Context context, Exception e) {
        appContext = (SyviTorApplication) context.getApplicationContext();
        if (e instanceof ServiceException) {
            if(!ServiceBroker.hasDataConnectivity(context)) {
                return appContext.getString(R.string.value_alert_getconnected_title) + "|" + appContext.getString(R.string.value_alert_getconnected_message);
            }else{
                return e.getMessage();
            }
        }
        else {
            // Order matters here. MalformedURLException and UnknownHostException are both
            // IOExceptions. MalformedURLException is tested first so it gets url_error, and
            // UnknownHostException is excluded from the IOException test so it reaches its own
            // connectivity branch.
            if (context instanceof LoginActivity) {
                if (e instanceof MalformedURLException){
                    return context.getString(R.string.url_error);
                }else if (e instanceof IOException && !(e instanceof UnknownHostException)) {
                    return context.getString(R.string.default_error_message);
                }else if (e instanceof XmlPullParserException){
                    return context.getString(R.string.url_error);
                }else if (e instanceof UnknownHostException){
                    return appContext.getString(R.string.value_alert_getconnected_title) + "|" + appContext.getString(R.string.value_alert_getconnected_message);
                }else if (e instanceof SoapFault && e.toString().toLowerCase().contains("noservice")) {
                    return context.getString(R.string.url_error);
                }else
                    return context.getString(R.string.error_contacting_server_message);
            }else {
                // Outside LoginActivity, every non-service exception yields
                // error_contacting_server_message.
                if (e instanceof SocketTimeoutException)
                    return context.getString(R.string.error_contacting_server_message);
                else
                    return context.getString(R.string.error_contacting_server_message);
            }
        }
	}

    private static String buildErrorTitle(Context context, Exception e) {
		// A ServiceException with a null title falls through to the generic server_error title,
		// the same as any other exception type.
		if(e instanceof ServiceException && ((ServiceException) e).title != null) {
			return ((ServiceException)e).title;
		}

		return context.getString(R.string.server_error);
	}


}
