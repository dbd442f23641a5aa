/*
 * Holds app-wide text lookups: two static maps between localized status strings and their English
 * forms, labels fetched from the server for an organization and language, and built-in default
 * labels. init must run before either map is read, since both stay null until then, and it needs
 * the application instance for its resources. loadMiLabels stores whatever the request returns in
 * the application, and createDefaultLabels supplies labels chosen by the device language.
 */
package com.syvitor.utils;

import android.content.res.Resources;

import androidx.lifecycle.MutableLiveData;

import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;

import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

import timber.log.Timber;

public class Dictionary {

    public static HashMap<String, String> LOCAL_TO_ENGLISH;
    public static HashMap<String, String> ENGLISH_TO_LOCAL;

    private static final String TAG = "Dictionary";

    /**
     * Rebuilds both maps from scratch, so calling it again after a language change picks up the
     * new strings.
     */
    public static void init() {
        Resources resources = SyviTorApplication.getInstance().getResources();
        LOCAL_TO_ENGLISH = new HashMap<>();
        ENGLISH_TO_LOCAL = new HashMap<>();

        // Keys here are resource strings in the current language, so if two resources translate to
        // the same text, the later put wins.
        LOCAL_TO_ENGLISH.put(resources.getString(R.string.open), "Open");
        LOCAL_TO_ENGLISH.put(resources.getString(R.string.in_progress), "In Progress");
        LOCAL_TO_ENGLISH.put(resources.getString(R.string.closed), "Closed");
        LOCAL_TO_ENGLISH.put(resources.getString(R.string.message_success), "Success");
        LOCAL_TO_ENGLISH.put(resources.getString(R.string.message_failure), "Fail");

        ENGLISH_TO_LOCAL.put("Open", resources.getString(R.string.open));
        ENGLISH_TO_LOCAL.put("In Progress", resources.getString(R.string.in_progress));
        ENGLISH_TO_LOCAL.put("Closed", resources.getString(R.string.closed));
        ENGLISH_TO_LOCAL.put("Success", resources.getString(R.string.message_success));
        ENGLISH_TO_LOCAL.put("Fail", resources.getString(R.string.message_failure));
    }



    /**
     * call.execute() runs the request on the calling thread and blocks, so this must run off the
     * main thread. postValue is the LiveData setter that can be used from such a thread.
     */
    public static void loadMiLabels(long organizationId, MutableLiveData<Boolean> restErrorLiveData) {
        String locale = Locale.getDefault().getLanguage();
        try {
            LabelRestController restController =  NetworkUtils.getRetrofitInstance().create(LabelRestController.class);
            Call<Labels> call = restController.getLabels(organizationId, locale);
            Response<Labels> response = call.execute();
            // Retrofit's body() is null for a non-2xx response, so an error response, including a
            // 401, still replaces the stored labels with null before the code check.
            Labels labels = response.body();
            SyviTorApplication.getInstance().setLabels(labels);
            // Only a 401 is reported through restErrorLiveData; other error codes send no signal.
            if (response.raw().code() == 401) {
                restErrorLiveData.postValue(true);
            }
        } catch (Exception exception) {
            Timber.tag(TAG).e("loadMiLabels: " + exception.getMessage());
            Timber.tag(TAG).w("Labels could not be retrieved! using default");
        }
    }


    /**
     * The switch uses the device language code: "es" and "pt" pick their own builders, and every
     * other code takes the English one.
     */
    public static Labels createDefaultLabels() {
        Labels labels;
        String currentLanguage = Locale.getDefault().getLanguage();
        switch (currentLanguage) {
            case "es":
                labels = createSpanishDefaultLabels();
                break;
            case "pt":
                labels = createPortugueseDefaultLabels();
                break;
            default: labels = createEnglishDefaultLabels();
        }
        return labels;
    }

    private static Labels createEnglishDefaultLabels() {
        Labels labels = new Labels();
        labels.setLocale(Locale.getDefault().getLanguage());
        labels.setAccountUpperCaseSingular("Account");
        labels.setAccountUpperCasePlural("Accounts");
        labels.setStoreUpperCaseSingular("Store");
        labels.setStoreUpperCasePlural("Stores");
        labels.setStoreTypeUpperCaseSingular("Store Type");
        labels.setStoreTypeUpperCasePlural("Store Types");
        labels.setStoreDesignationUpperCaseSingular("Store Designation");
        labels.setStoreDesignationUpperCasePlural("Stores Designations");
        labels.setDivisionUpperCaseSingular("Division");
        labels.setClusterUpperCaseSingular("Cluster");
        labels.setRegionUpperCaseSingular("Region");
        labels.setRegionUpperCasePlural("Regions");
        return labels;
    }

    /**
     * Each builder sets the locale to the device language and fills the same fields; all three set
     * the same English texts.
     */
    private static Labels createSpanishDefaultLabels() {
        Labels labels = new Labels();
        labels.setLocale(Locale.getDefault().getLanguage());
        labels.setAccountUpperCaseSingular("Account");
        labels.setAccountUpperCasePlural("Accounts");
        labels.setStoreUpperCaseSingular("Store");
        labels.setStoreUpperCasePlural("Stores");
        labels.setStoreTypeUpperCaseSingular("Store Type");
        labels.setStoreTypeUpperCasePlural("Store Types");
        labels.setStoreDesignationUpperCaseSingular("Store Designation");
        labels.setStoreDesignationUpperCasePlural("Stores Designations");
        labels.setDivisionUpperCaseSingular("Division");
        labels.setClusterUpperCaseSingular("Cluster");
        labels.setRegionUpperCaseSingular("Region");
        labels.setRegionUpperCasePlural("Regions");
        return labels;
    }

    private static Labels createPortugueseDefaultLabels() {
        Labels labels = new Labels();
        labels.setLocale(Locale.getDefault().getLanguage());
        labels.setAccountUpperCaseSingular("Account");
        labels.setAccountUpperCasePlural("Accounts");
        labels.setStoreUpperCaseSingular("Store");
        labels.setStoreUpperCasePlural("Stores");
        labels.setStoreTypeUpperCaseSingular("Store Type");
        labels.setStoreTypeUpperCasePlural("Store Types");
        labels.setStoreDesignationUpperCaseSingular("Store Designation");
        labels.setStoreDesignationUpperCasePlural("Stores Designations");
        labels.setDivisionUpperCaseSingular("Division");
        labels.setClusterUpperCaseSingular("Cluster");
        labels.setRegionUpperCaseSingular("Region");
        labels.setRegionUpperCasePlural("Regions");
        return labels;
    }

    /**
     * Retrofit interface whose two path values come from loadMiLabels: the organization ID and the
     * language code from Locale.getLanguage.
     */
    public interface LabelRestController {
        @GET("api/organizations/{orgId}/labels/{iso6391code}")
        Call<Labels> getLabels(@Path("orgId") long organizationId, @Path("iso6391code") String languageCode);
    }
}
