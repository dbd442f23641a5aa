/*
 * Turns a failed login or reauthentication into a "title|message" string for display. The text is
 * chosen from the throwable's type and the device's data connectivity.
 */
package com.syvitor.manager;

import android.content.Context;

import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.service.ServiceBroker;
import com.syvitor.service.ServiceException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

public class LoginResponse extends Response {
	@SuppressWarnings("unused")
	private static final String TAG = "LoginResponse";
	protected SyviTorApplication appContext;

	public LoginResponse(Throwable se) {
		super(se);
	}

	public LoginResponse(Object responseData) {
		super(responseData);
	}

	/**
	 * The title defaults to server_error and is replaced only by a non-null ServiceException
	 * title. Order matters: ServiceException is checked first, and MalformedURLException before
	 * the general IOException test. Example: a ServiceException with title T and message M on a
	 * connected device yields "T|M"; without connectivity the connectivity title and message are
	 * returned instead.
	 */
	@Override
	public String getErrorMessage(Context context) {
		this.appContext = (SyviTorApplication) context.getApplicationContext();

		String erroTitle =context.getString(R.string.server_error);

		if (throwable instanceof ServiceException) {
			if (((ServiceException) throwable).title != null) {
				Timber.tag("ServiceException").e("ServiceException");
				erroTitle = ((ServiceException) throwable).title;
			}

			if (!ServiceBroker.hasDataConnectivity(context)) {
				return appContext.getString(R.string.value_alert_getconnected_title) + "|"
						+ appContext.getString(R.string.value_alert_getconnected_message);
			}
			
			return  erroTitle + "|" + throwable.getMessage();

		} else if (throwable instanceof MalformedURLException) {
			Timber.tag("MalformedURLException").e("MalformedURLException");

			return erroTitle + "|" + context.getString(R.string.url_error);
		} else if (throwable instanceof IOException && throwable.getMessage() != null
				&& throwable.getMessage().toLowerCase().contains("malformed")) {
			Timber.tag("IOException").e("IOException");

			return erroTitle + "|" + context.getString(R.string.url_error);
		} else if (throwable instanceof XmlPullParserException) {
			Timber.tag("XmlPullParserException").e("XmlPullParserException");

			return  erroTitle + "|" + context.getString(R.string.url_error);
		} else if (throwable instanceof UnknownHostException) {
			Timber.tag("UnknownHostException").e("UnknownHostException");

			return appContext.getString(R.string.value_alert_getconnected_title) + "|"
					+ appContext.getString(R.string.value_alert_getconnected_message);
		} else if (throwable instanceof SoapFault && throwable.toString().toLowerCase().contains("noservice")) {
			Timber.tag("SoapFault").e("SoapFault");

			return  erroTitle + "|" + context.getString(R.string.url_error);
		} else {

			// Unmatched errors check connectivity first, so an offline device sees the
			// connectivity message rather than a server error.
			if (!ServiceBroker.hasDataConnectivity(context)) {
				return appContext.getString(R.string.value_alert_getconnected_title) + "|"
						+ appContext.getString(R.string.value_alert_getconnected_message);
			}

			return  erroTitle + "|" + 
					context.getString(R.string.error_contacting_server_message);
		}
	}
}
