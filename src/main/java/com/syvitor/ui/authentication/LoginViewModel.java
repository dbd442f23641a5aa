/*
 * Backs the login screen by building REST services from the shared Retrofit instance. It exposes
 * fetches that store customer callback statuses and geographies in the per-user DataStore, plus
 * two label loads that report through labelsError and labelsFinished. The DataStore is chosen by
 * the session's user id when the ViewModel is constructed, so a session must already exist at that
 * point.
 */
package com.syvitor.ui.authentication;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.service.rest.ApiResult;
import com.syvitor.service.rest.CustomerCallbackProvider;
import com.syvitor.service.rest.CustomerCallbackService;
import com.syvitor.service.rest.CustomerCallbackServiceImpl;
import com.syvitor.service.rest.DivisionRegionProvider;
import com.syvitor.service.rest.DivisionRegionService;
import com.syvitor.service.rest.DivisionRegionServiceImpl;
import com.syvitor.utils.Dictionary;
import com.syvitor.utils.NetworkUtils;

import java.util.List;

public class LoginViewModel extends ViewModel {
    private final SyviTorApplication app;
    private final DataStore dataStorage;
    private final CustomerCallbackService customerCallbackService;
    private final DivisionRegionService divisionRegionService;
    /**
     * Both LiveData fields are public so the screen can observe them. labelsError is handed to the
     * label loaders to report on, while labelsFinished is set only by getLabels.
     */
    public MutableLiveData<Boolean> labelsError;
    public MutableLiveData<Boolean> labelsFinished;

    public LoginViewModel() {
        app = SyviTorApplication.getInstance();
        dataStorage = DataStore.getInstance(app.getSession().userId);
        labelsError = new MutableLiveData<>();
        labelsFinished = new MutableLiveData<>();

        CustomerCallbackProvider customerCallbackProvider = NetworkUtils
                .getRetrofitInstance()
                .create(CustomerCallbackProvider.class);

        DivisionRegionProvider divisionRegionProvider = NetworkUtils
                .getRetrofitInstance()
                .create(DivisionRegionProvider.class);

        customerCallbackService = new CustomerCallbackServiceImpl(customerCallbackProvider);

        divisionRegionService = new DivisionRegionServiceImpl(divisionRegionProvider);
    }

    public void fetchCustomerCallbackStatuses() {
        // Only a Success result is written to the DAO. Any other result is dropped without
        // notifying observers, and the raw cast assumes the data is a list of the type the DAO
        // expects.
        customerCallbackService.getCustomerCallbackStatues(result -> {
            if (result instanceof ApiResult.Success) {
                dataStorage.getCustomerCallbackDao().setCustomerCallBackStatuses((List) ((ApiResult.Success) result).data);
            }
        });
    }

    public void fetchGeographies() {
        divisionRegionService.getGeographies(result -> {
            if (result instanceof ApiResult.Success) {
                dataStorage.getDivisionRegionDao().setGeographies((List) ((ApiResult.Success) result).data);
            }
        });
    }

    public void getLabels() {

        // Label loading runs on the thread-pool executor, and the org id is read from the session
        // when the task runs. onPostExecute posts true to labelsFinished once loadMiLabels
        // returns, whether or not an error was reported.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                Dictionary.loadMiLabels(SyviTorApplication.getInstance().getSession().orgId, labelsError);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                labelsFinished.postValue(true);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Delegates to the application's login manager with the same error LiveData; labelsFinished is
     * not signalled here.
     */
    public void downloadOrgDetailsAndCustomLabelsAsync() {
        app.loginManager.downloadOrgDetailsAndCustomLabelsAsync(labelsError);
    }
}
