/*
 * Handles sign-in against the server and the follow-up downloads that need a session. loginAsync
 * and reauthenticateAsync each run a blocking Retrofit call inside an AbstractTask tagged with a
 * task id. Their result is a LoginResponse holding a Session or an error; reauthentication returns
 * null on success. A token received is stored in both TokenData and AuthentManager, and
 * NetworkUtils.setNetwokUtils is called after each token change. A successful login also enqueues
 * the periodic ReAuthWorker. The nested classes are Gson targets for the authenticate reply and
 * its error body, and the other methods load organization labels and the GPS ping configuration.
 */
package com.syvitor.manager;

import android.content.Context;
import android.util.Base64;

import androidx.collection.ArrayMap;
import androidx.lifecycle.MutableLiveData;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.DefaultRetryPolicy;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.syvitor.R;
import com.syvitor.eventbus.AuthorizationError;
import com.syvitor.model.Session;
import com.syvitor.model.TokenData;
import com.syvitor.model.json.GpsPingConfig;
import com.syvitor.service.GsonRequest;
import com.syvitor.service.ReAuthWorker;
import com.syvitor.service.RestQueue;
import com.syvitor.service.ServiceException;
import com.syvitor.utils.Dictionary;
import com.syvitor.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import timber.log.Timber;

public class LoginManager extends AbstractManager {


	protected static final String TAG = "LoginManager";


    /**
     * Retrofit endpoints; their paths are relative to the base URL of the instance NetworkUtils
     * returns.
     */
    public interface AuthenticationController {

        // Request method and URL specified in the annotation

        @POST("api/authenticate")
        Call<LoginResult> authenticate(@Body RequestBody body);

        /**
         * Sends no body. reauthenticateAsync sets TokenData to the basic-auth string before
         * building this call and reads the reply body as the new token string.
         */
        @GET("api/re-authenticate")
        Call<ResponseBody> reauthenticate();

    }

    /**
     * Gson target for the error body of a non-200 authenticate reply. Only accountLocked is read,
     * and a body without that key parses as false.
     */
    public class LoginError {

        @SerializedName("accountLocked")
        @Expose
        private boolean accountLocked;

        public boolean isAccountLocked() {
            return accountLocked;
        }

        public void setAccountLocked(boolean accountLocked) {
            this.accountLocked = accountLocked;
        }

    }

    public class LoginResult {
        private UserProfile userProfile;
        private String token;

        public UserProfile getUserProfile() {
            return userProfile;
        }

        public void setUserProfile(UserProfile userProfile) {
            this.userProfile = userProfile;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }

    /**
     * One organization of the user, mapped from the JSON keys named in the annotations.
     * weeklyComplianceStartDay is kept as a string; nothing here parses it.
     */
    public class Organization {
        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("orgName")
        @Expose
        private String orgName;
        @SerializedName("weeklyComplianceStartDay")
        @Expose
        private String weeklyComplianceStartDay;
        @SerializedName("contribution")
        @Expose
        private boolean contribution;

        @SerializedName("compliance")
        @Expose
        private boolean compliance;

        @SerializedName("contributionInWidget")
        @Expose
        private boolean contributionInWidget;

        @SerializedName("complianceInWidget")
        @Expose
        private boolean complianceInWidget;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getOrgName() {
            return orgName;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        public String getWeeklyComplianceStartDay() {
            return weeklyComplianceStartDay;
        }

        public void setWeeklyComplianceStartDay(String weeklyComplianceStartDay) {
            this.weeklyComplianceStartDay = weeklyComplianceStartDay;
        }

        public boolean isContribution() { return contribution;}

        public void setContribution( boolean contribution){ this.contribution = contribution; }

        public boolean isCompliance(){ return compliance; }

        public void setCompliance(boolean compliance){ this.compliance = compliance; }

        public boolean isContributionInWidget(){ return contributionInWidget; }

        public void setContributionInWidget(boolean contributionInWidget) { this.contributionInWidget = contributionInWidget; }

        public boolean isComplianceInWidget() { return complianceInWidget;}

        public void setComplianceInWidget(boolean complianceInWidget) {this.complianceInWidget = complianceInWidget;}

    }

    /**
     * Profile inside LoginResult. passwordExpiresOn is a yyyy-MM-dd string checked by
     * isPasswordExpired, passwordReset forces the temporary-password flag at login, and
     * organizations stays null when its key is absent.
     */
    public class UserProfile {
        @SerializedName("userId")
        @Expose
        private int userId;
        @SerializedName("firstName")
        @Expose
        private String firstName;
        @SerializedName("lastName")
        @Expose
        private String lastName;
        @SerializedName("email")
        @Expose
        private String email;
        @SerializedName("passwordExpiresOn")
        @Expose
        private String passwordExpiresOn;
        @SerializedName("passwordReset")
        @Expose
        private boolean passwordReset;
        @SerializedName("organizations")
        @Expose
        private List<Organization> organizations = null;

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPasswordExpiresOn() {
            return passwordExpiresOn;
        }

        public void setPasswordExpiresOn(String passwordExpiresOn) {
            this.passwordExpiresOn = passwordExpiresOn;
        }

        public boolean isPasswordReset() {
            return passwordReset;
        }

        public void setPasswordReset(boolean passwordReset) {
            this.passwordReset = passwordReset;
        }

        public List<Organization> getOrganizations() {
            return organizations;
        }

        public void setOrganizations(List<Organization> organizations) {
            this.organizations = organizations;
        }
    }


	public LoginManager(Context context) {
		super(context);
	}

    /**
     * Logs in on a background task whose outcome is the Response returned from doInBackground
     * under task id LOGIN_TASK.
     */
    public void loginAsync(final String userName, final String password) {

        AbstractTask<String, Response> task;
        task = new AbstractTask<String, Response>(LoginManager.this, LOGIN_TASK) {
            @Override
            protected Response doInBackground(String... strings) {
                Map<String, String> params = new ArrayMap<String, String>();
                // Only the user name is trimmed; the password is sent exactly as typed. The same
                // trimmed name goes into the Session.
                params.put("username", userName.trim());
                params.put("password", password);
                // JSONObject turns the map into a {"username":...,"password":...} body and escapes
                // any special characters.
                final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        (new JSONObject(params)).toString());

                retrofit2.Response<LoginResult> loginResponse;
                try {
                    // The old token is cleared before the network setup step and
                    // getRetrofitInstance run, so the instance used for authenticate is obtained
                    // only after the previous token is gone.
                    TokenData.getInstance().setToken(null);
                    NetworkUtils.setNetwokUtils();
                    Retrofit newRetfrofit = NetworkUtils.getRetrofitInstance();
                    AuthenticationController authController = newRetfrofit.create(AuthenticationController.class);
                    // execute() blocks this background thread until the reply arrives. A network
                    // error throws and is returned by the catch below.
                    loginResponse = authController.authenticate(requestBody).execute();

                    // Any non-200 status is a failed login, and the error body is tried as a
                    // LoginError. A locked account gets its own message. Unparsable JSON, an empty
                    // body (Gson returns null) or accountLocked false all fall through to invalid
                    // credentials.
                    if (HttpURLConnection.HTTP_OK != loginResponse.code()) {
                        try {
                            Gson gson = new Gson();
                            LoginError loginError = gson.fromJson(loginResponse.errorBody().string(), LoginError.class);
                            if (loginError != null && loginError.isAccountLocked()) {
                                return new LoginResponse(new ServiceException(context.getString(R.string.account_is_locked),
                                        context.getString(R.string.value_alert_title_oops)));
                            }
                        }catch (JsonSyntaxException jse){
                            jse.printStackTrace();
                        }
                        return new LoginResponse(new ServiceException(context.getString(R.string.invalid_credentials),
                                context.getString(R.string.value_alert_title_oops)));
                    }
                    // On 200 the body is a LoginResult. A null body would throw at getUserProfile
                    // and come back as an error through the catch.
                    LoginResult result = ((LoginResult)loginResponse.body());

                    Session session = new Session(result.getUserProfile(), userName.trim());

                    // The token goes to TokenData for live requests and to
                    // AuthentManager.saveToken. setNetwokUtils is then called again, so that step
                    // runs once more with the new token in place.
                    TokenData.getInstance().setToken(result.getToken());
                    // Renewal runs through ReAuthWorker every 2 hours from the first successful login
                    // (one schedule kept across later logins; logout cancels it).
                    PeriodicWorkRequest periodicSyncDataWork =
                            new PeriodicWorkRequest.Builder(ReAuthWorker.class, 2, TimeUnit.HOURS)
                                    .build();
                    // The schedule is keyed by the worker's class name. KEEP leaves an already
                    // enqueued schedule, and its timing, unchanged.
                    WorkManager
                            .getInstance(context)
                            .enqueueUniquePeriodicWork(ReAuthWorker.class.getName(), ExistingPeriodicWorkPolicy.KEEP, periodicSyncDataWork);

                    AuthentManager.getInstance().saveToken(result.getToken());
                    NetworkUtils.setNetwokUtils();

					// The session is marked temporary when the server flags a reset or the expiry
					// date has passed. Example: passwordReset false and passwordExpiresOn equal to
					// today's date gives true, because that date parses to midnight, which is
					// already past.
					if(result.getUserProfile().passwordReset || isPasswordExpired(result.getUserProfile().passwordExpiresOn)){
						session.setTemporaryPassword(true);
					}else{
						session.setTemporaryPassword(false);
					}

                    return new LoginResponse(session);
                } catch (Exception e) {
                    e.printStackTrace();
                    return new LoginResponse(e);
                }
            }
        };
        task.execute();
    }

    private long getTokenRefreshInterval(String jwt) {
        long expMilis = 0L;
        long nowMilis = 0L;
        if (jwt != null && !jwt.isEmpty()){
            try {
                byte[] data = Base64.decode(jwt, Base64.URL_SAFE);
                String jwtPayload = new String(data, "UTF-8");
                int exp_idx = jwtPayload.lastIndexOf("exp") +5;
                String expireTimeEpocString = jwtPayload.substring(exp_idx, exp_idx+10);
                expMilis = Long.parseLong(expireTimeEpocString)*1000L;
                nowMilis = Calendar.getInstance().getTimeInMillis();

            } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                e.printStackTrace();
                return 5 * 3600000; // 5 hours
            }
            return expMilis - nowMilis - 2*3600000; // subtract 2 hours for refresh
        }else { // Fall back when the token is missing: 5 hours
            return 5 * 3600000;
        }
    }

    /**
     * Renews the token on a background task under task id RE_AUTHENTICATE.
     */
    public void reauthenticateAsync() {

        AbstractTask<String, Response> task;
        task = new AbstractTask<String, Response>(LoginManager.this, RE_AUTHENTICATE) {
            @Override
            protected Response doInBackground(String... strings) {
                Map<String, String> params = new ArrayMap<String, String>();
                try {
                    // TokenData holds the basic-auth string while the network setup and Retrofit
                    // instance for this one call are obtained.
                    TokenData.getInstance().setToken(AuthentManager.getInstance().basicAuthentString());
                    NetworkUtils.setNetwokUtils();
                    Retrofit newRetfrofit = NetworkUtils.getRetrofitInstance();
                    AuthenticationController authController = newRetfrofit.create(AuthenticationController.class);
                    retrofit2.Response<ResponseBody> loginResponse = authController.reauthenticate().execute();

                    // A rejected renewal also posts AuthorizationError on the default EventBus, so
                    // listeners outside this task learn of it. At this point TokenData still holds
                    // the basic-auth string.
                    if (HttpURLConnection.HTTP_OK != loginResponse.code()) {
                        EventBus.getDefault().post(new AuthorizationError());
                        return new LoginResponse(new ServiceException(context.getString(R.string.invalid_credentials),
                                context.getString(R.string.value_alert_title_oops)));
                    }
                    // The whole reply body is taken as the token. Success returns null rather than
                    // a Response.
                    String token = loginResponse.body().string();
                    TokenData.getInstance().setToken(token);
                    AuthentManager.getInstance().saveToken(token);
                    NetworkUtils.setNetwokUtils();
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    return new LoginResponse(e);
                }
            }
        };
        task.execute();
    }


    /**
     * Parses the date in the default time zone as midnight at the start of that day and compares
     * it with now. A date later than today is not expired, and an unparsable string counts as not
     * expired.
     */
    private boolean isPasswordExpired(String passwordExpiresOn) {
	    Date pwdExpiryDate;

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			pwdExpiryDate = formatter.parse(passwordExpiresOn);
			if(pwdExpiryDate.getTime()<System.currentTimeMillis())
				return true;
			else return false;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

    /**
     * Loads the labels for the session's orgId under task id DOWNLOAD_ORG_DETAILS; labelsErrors is
     * passed on to Dictionary.loadMiLabels unchanged.
     */
    public  void downloadOrgDetailsAndCustomLabelsAsync(MutableLiveData<Boolean> labelsErrors){

        AbstractTask<Void, Response> task = new AbstractTask<Void, Response>(LoginManager.this, DOWNLOAD_ORG_DETAILS) {

            protected Response doInBackground(Void... voids) {
                try{
                    Session session = context.getSession();

                    // A cancelled task returns null before the load starts.
                    if (isCancelled()) {
                        return null;
                    }

                    Dictionary.loadMiLabels(session.orgId,labelsErrors);

                }catch(Exception e){
                    // Failures are logged under the LABELS tag and returned as a Response holding
                    // the exception; success returns Response(true).
                    Timber.tag("LABELS").e("doInBackground: " + e.getMessage());
                    return new Response(e);
                }
                return new Response(true);
            }
        };
        task.execute();
    }

    /**
     * Fetches /organizations/<orgId>/gpsPingConfig with Volley rather than Retrofit. The session
     * is read when this method is called, so one must already exist.
     */
    public void getGpsPingConfigAsync(){
        final Session session = context.getSession();
        GsonRequest<GpsPingConfig> reqGpsPingConfigGet
                = new GsonRequest<GpsPingConfig>("/organizations/"+session.orgId+"/gpsPingConfig",
                GpsPingConfig.class, null, new com.android.volley.Response.Listener<GpsPingConfig>() {

            public void onResponse(GpsPingConfig response) {
                // The config is applied to the session before success is reported under
                // GET_GPS_PING_CONFIG.
                context.getSession().setupGspPing(response);
                taskSucceeded(GET_GPS_PING_CONFIG, response);
            }

        },
                createMyReqErrorListener(GET_GPS_PING_CONFIG));


        // Sets a 60,000 ms timeout with 1 retry. With the default backoff multiplier of 1, the
        // retry waits up to 60,000 + 60,000 × 1 = 120,000 ms.
        reqGpsPingConfigGet.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RestQueue.getInstance().addToRequestQueue(reqGpsPingConfigGet);
    }
}
