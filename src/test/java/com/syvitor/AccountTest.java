package com.syvitor;

import static com.syvitor.StubServerSession.button;
import static com.syvitor.StubServerSession.homeAfter;
import static com.syvitor.StubServerSession.logOut;
import static com.syvitor.StubServerSession.message;
import static com.syvitor.StubServerSession.opened;
import static com.syvitor.StubServerSession.signIn;
import static com.syvitor.StubServerSession.tapDrawerItem;
import static com.syvitor.StubServerSession.waitForBackgroundWork;
import static com.syvitor.StubServerSession.waitForDialog;
import static com.syvitor.StubServerSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonNull;
import com.syvitor.manager.AuthentManager;
import com.syvitor.service.ServiceBroker;
import com.syvitor.stub.StubServer;
import com.syvitor.ui.BasicSettingsActivity;
import com.syvitor.ui.MainActivity;
import com.syvitor.ui.PasswordChangeActivity;
import com.syvitor.ui.PasswordRecoveryActivity;
import com.syvitor.ui.authentication.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.nio.file.Paths;

/** The account jobs around the login screen and the drawer: recover and change the password, the server setting, log out. */
@RunWith(AppProcessRunner.class)
public class AccountTest {

    @Rule
    public StubServerSession session = new StubServerSession();

    @Test
    public void recoveryWithAMatchingUserAndEmailReturnsToLoginWithTheName() {
        LoginActivity login = session.startAtLoginScreen();
        ((EditText) login.findViewById(R.id.username)).setText("alice");
        button(login, login.getString(R.string.value_alert_forgotpassword)).performClick();
        Intent request = shadowOf(login).peekNextStartedActivity();
        PasswordRecoveryActivity recovery = opened(login, PasswordRecoveryActivity.class);
        assertEquals("alice", ((EditText) recovery.findViewById(R.id.username)).getText().toString());

        ((EditText) recovery.findViewById(R.id.email)).setText("alice@mail.example");
        button(recovery, recovery.getString(R.string.recovery_action)).performClick();
        Dialog dialog = waitForDialog("the confirmation");
        assertEquals(recovery.getString(R.string.forgot_password_message), message(dialog));
        assertEquals(1, session.server.data().getAsJsonArray("passwordRecoveries").size());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the way back", recovery::isFinishing);
        ((EditText) login.findViewById(R.id.username)).setText("");
        shadowOf(login).receiveResult(request, shadowOf(recovery).getResultCode(), shadowOf(recovery).getResultIntent());
        assertEquals("alice", ((EditText) login.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void recoveryWithAWrongEmailShowsTheNeutralMessageAndRecordsNothing() {
        LoginActivity login = session.startAtLoginScreen();
        button(login, login.getString(R.string.value_alert_forgotpassword)).performClick();
        PasswordRecoveryActivity recovery = opened(login, PasswordRecoveryActivity.class);
        ((EditText) recovery.findViewById(R.id.username)).setText("alice");
        ((EditText) recovery.findViewById(R.id.email)).setText("someone@mail.example");
        button(recovery, recovery.getString(R.string.recovery_action)).performClick();

        Dialog dialog = waitForDialog("the answer");
        assertEquals(recovery.getString(R.string.forgot_password_message), message(dialog));
        assertTrue(session.server.requests().contains("POST /api/users/passwordRecovery"));
        assertEquals(0, session.server.data().getAsJsonArray("passwordRecoveries").size());
    }

    @Test
    public void recoveryWithoutAUserNameIsNotSent() {
        LoginActivity login = session.startAtLoginScreen();
        button(login, login.getString(R.string.value_alert_forgotpassword)).performClick();
        PasswordRecoveryActivity recovery = opened(login, PasswordRecoveryActivity.class);
        ((EditText) recovery.findViewById(R.id.email)).setText("alice@mail.example");
        button(recovery, recovery.getString(R.string.recovery_action)).performClick();

        assertNotNull(((EditText) recovery.findViewById(R.id.username)).getError());
        assertFalse(session.server.requests().contains("POST /api/users/passwordRecovery"));
    }

    @Test
    public void aNewPasswordWithinThePolicyIsTheOneToSignInWith() {
        session.enrolBiometrics();
        MainActivity home = session.signInToHome("alice", "Field#2026");
        tapDrawerItem(home, R.id.nav_change_password);
        PasswordChangeActivity change = opened(home, PasswordChangeActivity.class);
        fillPasswords(change, "Field#2026", "Harbor#77");

        Dialog dialog = waitForDialog("the confirmation");
        assertEquals(change.getString(R.string.change_password_submitted_message), message(dialog));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the change screen to close", change::isFinishing);

        // The stand-in now refuses the old password: the biometric log-in signs in with the new one.
        LoginActivity login = logOut(home);
        waitUntil("the biometric prompt", () -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        homeAfter(login);
    }

    @Test
    public void aNewPasswordBreakingThePolicyIsRefusedOnTheDevice() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        tapDrawerItem(home, R.id.nav_change_password);
        PasswordChangeActivity change = opened(home, PasswordChangeActivity.class);
        fillPasswords(change, "Field#2026", "short");

        Dialog dialog = waitForDialog("the policy error");
        assertEquals(change.getString(R.string.password_policy_error) + " ", message(dialog));
        assertFalse(session.server.requests().contains("POST /api/users/passwordChange"));
    }

    @Test
    public void withoutAPolicyFromTheServerTheChangeIsHeldBackWithAnError() {
        session.server.data().getAsJsonObject("passwordPolicy").add("1", JsonNull.INSTANCE);
        MainActivity home = session.signInToHome("alice", "Field#2026");
        tapDrawerItem(home, R.id.nav_change_password);
        PasswordChangeActivity change = opened(home, PasswordChangeActivity.class);
        waitForBackgroundWork();
        fillPasswords(change, "Field#2026", "Harbor#77");

        Dialog dialog = waitForDialog("the error");
        assertEquals(change.getString(R.string.default_error_message), message(dialog));
        assertFalse(session.server.requests().contains("POST /api/users/passwordChange"));
    }

    @Test
    public void aTemporaryPasswordMustBeChangedAfterSignIn() {
        session.server.data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("passwordReset", true);
        LoginActivity login = session.startAtLoginScreen();
        signIn(login, "alice", "Field#2026");

        waitUntil("the change screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent forced = shadowOf(login).getNextStartedActivity();
        assertEquals(PasswordChangeActivity.class.getName(), forced.getComponent().getClassName());
        assertEquals("Field#2026", forced.getStringExtra("PASSWORD"));
    }

    @Test
    public void theServerSettingPointsTheNextCallElsewhere() throws Exception {
        StubServer other = new StubServer(Paths.get("stubs/server-data.json"));
        other.start(0);
        try {
            LoginActivity login = session.startAtLoginScreen();
            button(login, login.getString(R.string.login_settings)).performClick();
            BasicSettingsActivity settings = opened(login, BasicSettingsActivity.class);
            PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
            ((EditTextPreference) fragment.findPreference(settings.getString(R.string.service_url))).setText("127.0.0.1:" + other.port());
            assertEquals("127.0.0.1:" + other.port(), ServiceBroker.getDomain());

            signIn(login, "alice", "Field#2026");
            waitUntil("the other server", () -> other.requests().contains("POST /api/authenticate"));
            assertFalse(session.server.requests().contains("POST /api/authenticate"));
        } finally {
            other.stop();
        }
    }

    @Test
    public void loggingOutReturnsToLoginAndClearsTheSession() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        logOut(home);

        assertNull(session.app().getSession().userName);
        assertFalse(AuthentManager.getInstance().isLoggedIn());
    }

    @Test
    public void aRefusedTokenLogsOutTheSameWay() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        session.server.revokeTokens();
        tapDrawerItem(home, R.id.nav_tasks);

        waitUntil("the login screen", home::isFinishing);
        opened(home, LoginActivity.class);
        assertNull(session.app().getSession().userName);
    }

    private static void fillPasswords(Activity change, String current, String newPassword) {
        ((EditText) change.findViewById(R.id.currentPassword)).setText(current);
        ((EditText) change.findViewById(R.id.newPassword)).setText(newPassword);
        ((EditText) change.findViewById(R.id.confirmPassword)).setText(newPassword);
        button(change, change.getString(R.string.drawer_change_password)).performClick();
    }
}
