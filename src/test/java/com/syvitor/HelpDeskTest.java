package com.syvitor;

import static com.syvitor.StubServerSession.button;
import static com.syvitor.StubServerSession.message;
import static com.syvitor.StubServerSession.opened;
import static com.syvitor.StubServerSession.openedController;
import static com.syvitor.StubServerSession.tapDrawerItem;
import static com.syvitor.StubServerSession.waitForBackgroundWork;
import static com.syvitor.StubServerSession.waitForDialog;
import static com.syvitor.StubServerSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitor.ui.AlertsSettingsActivity;
import com.syvitor.ui.HelpTicketActivity;
import com.syvitor.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipInputStream;

/** The drawer's help jobs: a help desk ticket, sending the logs, the alert settings. */
@RunWith(AppProcessRunner.class)
public class HelpDeskTest {

    @Rule
    public StubServerSession session = new StubServerSession();

    @Test
    public void aTicketWithModuleAndMessageIsStoredForTheUser() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        tapDrawerItem(home, R.id.nav_help);
        HelpTicketActivity help = opened(home, HelpTicketActivity.class);
        ((Spinner) help.findViewById(R.id.module)).setSelection(2);
        ((EditText) help.findViewById(R.id.message)).setText("The store list stays empty");
        help.findViewById(R.id.fab).performClick();

        Dialog dialog = waitForDialog("the confirmation");
        assertEquals(help.getString(R.string.help_ticket_submitted_message), message(dialog));
        JsonArray tickets = session.server.data().getAsJsonArray("helpDeskTickets");
        assertEquals(1, tickets.size());
        JsonObject ticket = tickets.get(0).getAsJsonObject();
        assertEquals("alice", ticket.get("username").getAsString());
        assertEquals("Stores", ticket.get("moduleName").getAsString());
        assertEquals("The store list stays empty", ticket.get("problemDescription").getAsString());
    }

    @Test
    public void aTicketWithoutAMessageIsRefusedAndNotSent() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        tapDrawerItem(home, R.id.nav_help);
        HelpTicketActivity help = opened(home, HelpTicketActivity.class);
        help.findViewById(R.id.fab).performClick();

        waitUntil("the snackbar", () -> help.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        TextView snackbar = help.findViewById(com.google.android.material.R.id.snackbar_text);
        assertTrue(snackbar.getText().toString().endsWith(help.getString(R.string.value_alert_helpticket_enterdescription)));
        assertEquals(View.VISIBLE, help.findViewById(R.id.form_layout).getVisibility());
        assertFalse(session.server.requests().contains("POST /api/organizations/1/helpDeskTickets"));
    }

    @Test
    public void withLogCollectionOnTheLogsGoOutAsAZipThroughTheProvider() throws Exception {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        tapDrawerItem(home, R.id.nav_help);
        HelpTicketActivity help = opened(home, HelpTicketActivity.class);
        assertEquals(View.GONE, help.findViewById(R.id.send_logs).getVisibility());
        help.findViewById(R.id.checkbox_toggle_logs).performClick();
        help.onBackPressed();

        // logcat doesn't run on this host: the log it would write goes where the app collects them.
        Files.write(new File(session.app().getCacheDir(), "today.log").toPath(), "visit saved\n".getBytes(StandardCharsets.UTF_8));
        tapDrawerItem(home, R.id.nav_help);
        help = opened(home, HelpTicketActivity.class);
        button(help, help.getString(R.string.screen_send_logs)).performClick();

        Intent chooser = shadowOf(help).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        ArrayList<Uri> attachments = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        try (InputStream in = session.app().getContentResolver().openInputStream(attachments.get(0));
             ZipInputStream zip = new ZipInputStream(in)) {
            assertEquals("today.log", zip.getNextEntry().getName());
            assertEquals("visit saved\n", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void alertSettingsShowTheServersValuesAndAChangedSwitchIsStored() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        tapDrawerItem(home, R.id.nav_alerts);
        ActivityController<AlertsSettingsActivity> screen = openedController(home, AlertsSettingsActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) screen.get().getFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(((SwitchPreference) fragment.findPreference("storeVisitAlert")).isChecked());
        assertFalse(((SwitchPreference) fragment.findPreference("taskAlert")).isChecked());
        assertEquals("alice.alerts@mail.example", fragment.findPreference("email").getSummary().toString());

        ListView list = fragment.getView().findViewById(android.R.id.list);
        shadowOf(list).performItemClick(1);
        screen.get().onBackPressed();
        screen.pause().stop().destroy();

        JsonObject config = session.server.data().getAsJsonArray("alertConfigs").get(0).getAsJsonObject();
        waitUntil("the settings on the server", () -> config.get("taskAlert").getAsBoolean());
        assertTrue(config.get("storeVisitAlert").getAsBoolean());
        assertEquals("alice.alerts@mail.example", config.get("email").getAsString());
    }

    @Test
    public void alertSettingsLeftWhileTheServerRefusesThemLeaveTheAppRunning() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        session.server.refuse("POST /api/organizations/1/alerts/config", 500);
        tapDrawerItem(home, R.id.nav_alerts);
        ActivityController<AlertsSettingsActivity> screen = openedController(home, AlertsSettingsActivity.class);
        screen.get().onBackPressed();
        screen.pause().stop().destroy();

        waitUntil("the refused settings", () -> session.server.requests().contains("POST /api/organizations/1/alerts/config"));
        waitForBackgroundWork();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());
    }
}
