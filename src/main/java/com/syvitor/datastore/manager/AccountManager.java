/*
 * Fetches an organization's accounts from the REST API through Retrofit and saves them into the
 * DataStore for the session's user, reporting progress on the default EventBus. Both loaders post
 * AccountEvent(0) before the request. They then post AccountEvent(1) once the data is stored, or
 * AccountEvent(2) on failure, with the default error message attached only for non-200 replies.
 * The org id and user id are read from the application session at call time. The requests run
 * synchronously through execute(), so callers must be on a background thread.
 */
package com.syvitor.datastore.manager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.model.Account;
import com.syvitor.eventbus.AccountEvent;
import com.syvitor.utils.NetworkUtils;

import java.net.HttpURLConnection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

import timber.log.Timber;

public class AccountManager {

    /**
     * Tag given to Timber so this class's log lines can be filtered together.
     */
    public static final String TAG = "AccountManager";

    /**
     * Static synchronized, so two full loads run one after the other on the class lock;
     * loadAccount is not synchronized and can overlap with this one.
     */
    public static synchronized void loadAccounts() {
        EventBus.getDefault().post(new AccountEvent(0));
        // A new Retrofit proxy is created on every call, and the org id fills the path, so org 5
        // requests api/organizations/5/accounts.
        AccountController accountController = NetworkUtils.getRetrofitInstance().create(AccountController.class);
        Call<List<Account>> accountsCall = accountController.getAccounts(SyviTorApplication.getInstance().getSession().orgId);
        Response<List<Account>> accountsResponse;
        String errorMessage;
        try {
            accountsResponse = accountsCall.execute();
        } catch (Exception e) {
            // On an exception only the message is logged, and the failure event carries no text,
            // unlike the non-200 branch below.
            Timber.tag(TAG).e("loadAccounts: " + e.getMessage());
            EventBus.getDefault().post(new AccountEvent(2));
            return;
        }

        // Only exactly 200 counts as success, so a 204 or 201 reply takes this error branch and
        // nothing is stored.
        if (accountsResponse.code() != HttpURLConnection.HTTP_OK) {
            errorMessage = SyviTorApplication.getInstance().getString(R.string.default_error_message);
            EventBus.getDefault().post(new AccountEvent(2, errorMessage));
            return;
        }

        List<Account> accounts = accountsResponse.body();
        // The store is chosen by the session's user id, and AccountEvent(1) is posted only after
        // create returns.
        DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getAccountDao().create(accounts);
        EventBus.getDefault().post(new AccountEvent(1));
    }

    /**
     * Same flow as loadAccounts for a single account, but it logs the exception at warn level.
     */
    public static void loadAccount(int accountId) {
        EventBus.getDefault().post(new AccountEvent(0));
        AccountController accountController = NetworkUtils.getRetrofitInstance().create(AccountController.class);
        // The int id is widened to long for the path, so id 42 requests
        // api/organizations/{orgId}/accounts/42.
        Call<Account> accountCall = accountController.getAccountById(SyviTorApplication.getInstance().getSession().orgId, accountId);
        Response<Account> accountResponse;
        String errorMessage;
        try {
            accountResponse = accountCall.execute();
        } catch (Exception e) {
            Timber.tag(TAG).w("loadAccount: " + e.getMessage());
            EventBus.getDefault().post(new AccountEvent(2));
            return;
        }

        if (accountResponse.code() != HttpURLConnection.HTTP_OK) {
            errorMessage = SyviTorApplication.getInstance().getString(R.string.default_error_message);
            EventBus.getDefault().post(new AccountEvent(2, errorMessage));
            return;
        }

        Account account = accountResponse.body();
        DataStore.getInstance(SyviTorApplication.getInstance().getSession().userId).getAccountDao().create(account);
        EventBus.getDefault().post(new AccountEvent(1));
    }

    interface AccountController {
        @GET("api/organizations/{orgId}/accounts")
        Call<List<Account>> getAccounts(@Path("orgId") long orgId);

        @GET("api/organizations/{orgId}/accounts/{accountId}")
        Call<Account> getAccountById(@Path("orgId") long orgId, @Path("accountId") long accountId);
    }

    public class AccountResponse {

        @SerializedName("TotalRowCount")
        @Expose
        private int totalRowCount;

        @SerializedName("list")
        @Expose
        private List<Account> list = null;

        @SerializedName("pageNumber")
        @Expose
        private int pageNumber;

        @SerializedName("pageSize")
        @Expose
        private int pageSize;

        @SerializedName("startIndex")
        @Expose
        private int startIndex;

        public int getTotalRowCount() {
            return totalRowCount;
        }

        public void setTotalRowCount(int totalRowCount) {
            this.totalRowCount = totalRowCount;
        }

        public List<Account> getList() {
            return list;
        }

        public void setList(List<Account> list) {
            this.list = list;
        }

        public int getPageNumber() {
            return pageNumber;
        }

        public void setPageNumber(int pageNumber) {
            this.pageNumber = pageNumber;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public void setStartIndex(int startIndex) {
            this.startIndex = startIndex;
        }
    }

}
