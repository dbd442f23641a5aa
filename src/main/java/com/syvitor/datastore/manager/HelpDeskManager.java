package com.syvitor.datastore.manager;

import com.syvitor.common.SyviTorApplication;
import com.syvitor.datastore.DataStore;
import com.syvitor.datastore.model.HelpDeskTicket;
import com.syvitor.eventbus.AuthorizationError;
import com.syvitor.eventbus.HelpDeskTicketEvent;
import com.syvitor.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

import timber.log.Timber;

/**
 * Sends the user's help desk tickets and keeps each ticket sent in the user's DataStore. The
 * outcome reaches the help screen as a HelpDeskTicketEvent: 1 sent, 2 failed.
 */
public class HelpDeskManager {

    public static final String TAG = "HelpDeskManager";

    /**
     * The ticket carries the device, its OS version and the app's version beside the module and
     * the message; createdOn is in seconds, which fits its int.
     */
    public static synchronized void sendTicket(String module, String message) {
        SyviTorApplication app = SyviTorApplication.getInstance();
        HelpDeskTicket ticket = new HelpDeskTicket();
        ticket.setModuleName(module);
        ticket.setProblemDescription(message);
        ticket.setDeviceModel(app.deviceModel);
        ticket.setDeviceOSVersion(app.deviceOSVersion);
        ticket.setAppVersion("8.12.0");
        ticket.setCreatedOn((int) (System.currentTimeMillis() / 1000));

        Call<HelpDeskTicket> call = NetworkUtils.getRetrofitInstance().create(HelpDeskController.class)
                .sendTicket(app.getSession().orgId, ticket);
        Response<HelpDeskTicket> response;
        try {
            response = call.execute();
        } catch (Exception e) {
            Timber.tag(TAG).e("sendTicket: " + e.getMessage());
            EventBus.getDefault().post(new HelpDeskTicketEvent(2));
            return;
        }

        if (response.code() == 401) {
            EventBus.getDefault().post(new AuthorizationError());
            return;
        }
        if (response.code() != 200 || response.body() == null) {
            EventBus.getDefault().post(new HelpDeskTicketEvent(2));
            return;
        }

        DataStore.getInstance(app.getSession().userId).getHelpDeskTicketDao().create(response.body());
        EventBus.getDefault().post(new HelpDeskTicketEvent(1));
    }

    interface HelpDeskController {
        @POST("api/organizations/{orgId}/helpDeskTickets")
        Call<HelpDeskTicket> sendTicket(@Path("orgId") long orgId, @Body HelpDeskTicket ticket);
    }
}
