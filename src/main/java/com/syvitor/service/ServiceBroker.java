/*
 * Holds one shared setup for calling a SOAP service. It keeps the endpoint URL, built from a
 * domain read from the default shared preferences, and the set of command names that use the
 * public endpoint. It also logs requests, responses and errors through Timber. getInstance builds
 * the single instance on first use, and setServiceUrl later replaces the URL and the static domain
 * together. hasDataConnectivity needs no instance.
 */
package com.syvitor.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import timber.log.Timber;

public final class ServiceBroker {

    public static final String ADD_FORM_FILENAMES_TAG = "fileNames";
    public static final String ADD_FORM_DESCRIPTIONS_TAG = "descriptions";
    public static final String ADD_FORM_CATEGORIES_TAG = "categories";

    public static final String ADD_FORM_FIELD_IDS_TAG = "formFieldIds";
    public static final String ADD_FORM_FIELD_VALUES_TAG = "fieldValues";
    public static final String ADD_FORM_FIELD_ENABLED_TAG = "isFieldEnables";

    // TAG
    private static final String TAG = "ServiceBroker";

    // WSDL (SOAP) values
    private static final String SERVICE_URL_PATH = "/mi3.4/services/MIScreenSoap";
    private static final String URL_PROTOCOL = "https://";

    private static final String NAMESPACE = "urn:mi.webservice.ow.com";
    private static final String PUBLIC_SERVICE_SUFFIX = "Public";

    /**
     * Request names sent to the public endpoint; the constructor copies them into publicCommands,
     * and isCommandPublic matches them exactly, case included.
     */
    private static final String[] PUBLIC_COMMANDS = {"getCurrentDeviceVersionRequest",
            "getForgotPasswordRequest", "getLoginRequestNew"};

    // CONSTANTS
    private static final int NUMBER_OF_RETRIES = 3;
    private static final int TIME_BETWEEN_RETRIES = 2000;
    private static final int CONNECTION_TIMEOUT = 30000;

    // INTERNAL VARIABLES
    private static final Object lock = new Object();
    private static ServiceBroker instance;
    private final Set<String> publicCommands = new HashSet<String>();

    private String serviceUrl;

    /**
     * Shared by all callers; setServiceUrl rewrites it with each new URL, but setDomain can also
     * change it on its own.
     */
    private static String domain;

    public static String getDomain() {
        return domain;
    }

    public static void setDomain(String domain) {
        ServiceBroker.domain = domain;
    }

    /**
     * Returns true only when an active network exists and reports connected; if no
     * ConnectivityManager is returned, the NullPointerException is caught and false is returned.
     */
    public static boolean hasDataConnectivity(Context ctx) {
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager)ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isConnected()) {
                connected = true;
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }

        Timber.tag(TAG).d("Network availability :" + connected);
        return connected;
    }


    /**
     * Only the Context of the first call configures the instance; contexts passed on later calls
     * are ignored.
     */
    public static ServiceBroker getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new ServiceBroker(context);
            }
        }

        return instance;
    }

    private ServiceBroker(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        // The stored preference is a domain, not a full URL; setServiceUrl wraps it with the
        // scheme and the service path.
        String locationUrl = sp.getString("serviceUrl", "");
        setServiceUrl(locationUrl);

        for (String cmd : PUBLIC_COMMANDS) {
            publicCommands.add(cmd);
        }

        // On API level 19 and below, installs TLSSocketFactory as the default socket factory for
        // HttpsURLConnection; a failure is only printed, and construction continues.
        if(Build.VERSION.SDK_INT <= 19){
            try{
                HttpsURLConnection.setDefaultSSLSocketFactory(new TLSSocketFactory());
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        Timber.tag(TAG).i("Creating Soap Service Helper with Service domain " + locationUrl);
    }

    public String getServiceUrl(boolean isPublic) {
        if (isPublic) {
            return serviceUrl + PUBLIC_SERVICE_SUFFIX;
        }
        else {
            return serviceUrl;
        }
    }

    public void setServiceUrl(String domain) {
        setDomain(domain);
        this.serviceUrl = URL_PROTOCOL + domain + SERVICE_URL_PATH;
    }

    private boolean isCommandPublic(String commandName) {
        return publicCommands.contains(commandName);
    }

    private void logConnectionError(String cmd, int retryNumber, Exception e) {
        String desc = e.toString();
        Timber.tag(TAG).e("An error occured while sending the request [" + cmd + "]. Retry number " + retryNumber + ".\n" + desc);
    }

    private void logServiceError(String cmd, Exception e) {
        String desc = e.toString();
        Timber.tag(TAG).e("The web service returned a error response [" + cmd + "].\n" + desc);
    }

    /**
     * Logs serviceUrl without the public suffix, whichever endpoint the request goes to.
     */
    private void logSoapRequest(SoapObject request) {
        StringBuilder sb = new StringBuilder("Calling [ ");
        sb.append(request.getName()).append(" ] on ").append(serviceUrl)
                .append(" with the following params:\n");

        logSoapObject(sb, request);
    }

    private void logSoapResponse(SoapObject request) {
        StringBuilder sb = new StringBuilder("Getting response from [ ");
        sb.append(request.getName()).append(" ] with the following values:\n");

        logSoapObject(sb, request);
    }

    /**
     * Text longer than 4000 characters is logged in 4000-character pieces, then the remainder. For
     * example, 9000 characters logs the length, then 4000, 4000 and the last 1000. Each recursive
     * call gets exactly 4000 characters, so it never splits again.
     */
    public void show(String tag, String txt) {
        if (txt.length() > 4000) {
            Timber.tag("Length ").i(""+txt.length());
            while (txt.length() > 4000) {
                String subTxt = txt.substring(0, 4000);
                show(tag, subTxt);
                txt = txt.substring(4000);
            }
        }

        Timber.tag(tag).i(txt);
    }

    /**
     * Appends one line per property as "..." followed by name and value, or "...~null~" without
     * the name when the value is null, then logs the whole text as a single info entry.
     */
    private void logSoapObject(StringBuilder sb, SoapObject request) {
        for (int i = 0; i < request.getPropertyCount(); i++) {
            Object value = request.getProperty(i);

            PropertyInfo pi = new PropertyInfo();
            request.getPropertyInfo(i, pi);

            sb.append("...");

            if (value != null) {
                sb.append(pi.name + " : " + value.toString());
            }
            else {
                sb.append("~null~");
            }

            sb.append("\n");
        }
        String resultDescription = sb.toString();

        Timber.tag(TAG).i(resultDescription);
    }
}
