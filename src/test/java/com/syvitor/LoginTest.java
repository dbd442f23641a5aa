package com.syvitor;

import static com.syvitor.StubServerSession.homeAfter;
import static com.syvitor.StubServerSession.logOut;
import static com.syvitor.StubServerSession.message;
import static com.syvitor.StubServerSession.signIn;
import static com.syvitor.StubServerSession.waitForDialog;
import static com.syvitor.StubServerSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.syvitor.manager.AuthentManager;
import com.syvitor.ui.MainActivity;
import com.syvitor.ui.authentication.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowBiometricPrompt;

/** Log in: from the login screen to the home screen, against the server's stand-in. */
@RunWith(AppProcessRunner.class)
public class LoginTest {

    @Rule
    public StubServerSession session = new StubServerSession();

    @Test
    public void signInReachesTheHomeScreenWithTheUsersName() {
        LoginActivity login = session.startAtLoginScreen();
        signIn(login, "alice", "Field#2026");

        MainActivity home = StubServerSession.homeAfter(login);
        assertTrue(login.isFinishing());
        TextView name = home.findViewById(R.id.username_text);
        assertEquals("Alice Moreau", name.getText().toString());
        assertEquals(101, session.app().getSession().userId);
        assertEquals(3, session.app().getSession().getPermissions().length);
        assertTrue(session.server.requests().contains("GET /api/organizations/1/stores"));
    }

    @Test
    public void aBiometricLogInUsesTheSavedPasswordAndReachesHome() {
        session.enrolBiometrics();
        LoginActivity login = logOut(session.signInToHome("alice", "Field#2026"));

        waitUntil("the biometric prompt", () -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        homeAfter(login);
        assertEquals("alice", session.app().getSession().userName);
    }

    @Test
    public void theLoginScreenRenewsAStoredToken() {
        session.signInToHome("alice", "Field#2026");
        String before = AuthentManager.getInstance().basicAuthentString();
        long renewals = session.server.requests().stream().filter("GET /api/re-authenticate"::equals).count();

        session.startAtLoginScreen();
        waitUntil("the renewal", () -> session.server.requests().stream().filter("GET /api/re-authenticate"::equals).count() > renewals);
        waitUntil("the new token", () -> !before.equals(AuthentManager.getInstance().basicAuthentString()));
    }

    @Test
    public void aUserOfTwoOrganizationsPicksOne() {
        LoginActivity login = session.startAtLoginScreen();
        signIn(login, "bruno", "Route#2026");

        AlertDialog picker = (AlertDialog) waitForDialog("the organization picker");
        assertEquals(2, picker.getListView().getAdapter().getCount());
        shadowOf(picker.getListView()).performItemClick(1);

        waitUntil("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(2, session.app().getSession().orgId);
        assertTrue(session.server.requests().contains("GET /api/organizations/2/permissions"));
    }

    @Test
    public void anEmptyFieldIsFlaggedAndNothingIsSent() {
        LoginActivity login = session.startAtLoginScreen();
        signIn(login, "alice", "");

        assertNotNull(((EditText) login.findViewById(R.id.password)).getError());
        assertFalse(session.server.requests().contains("POST /api/authenticate"));
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheScreenStays() {
        LoginActivity login = session.startAtLoginScreen();
        signIn(login, "alice", "not-her-password");

        Dialog dialog = waitForDialog("the refusal");
        assertEquals(login.getString(R.string.invalid_credentials), message(dialog));
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void repeatedWrongPasswordsLockTheAccount() {
        LoginActivity login = session.startAtLoginScreen();
        for (int attempt = 1; attempt <= 3; attempt++) {
            signIn(login, "alice", "wrong-" + attempt);
            Dialog refusal = waitForDialog("refusal " + attempt);
            refusal.dismiss();
        }
        signIn(login, "alice", "Field#2026");

        Dialog dialog = waitForDialog("the lock message");
        assertEquals(login.getString(R.string.account_is_locked), message(dialog));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void aFailedVersionCheckDoesNotHoldBackTheSignIn() {
        session.server.refuse("GET /api/mobileAppVersion/Android", 500);
        LoginActivity login = session.startAtLoginScreen();
        signIn(login, "alice", "Field#2026");

        homeAfter(login);
    }

    @Test
    public void anAppBelowTheMinimumVersionMustUpdate() {
        session.server.data().getAsJsonObject("appVersion").addProperty("minVersion", "9.0.0");
        LoginActivity login = session.startAtLoginScreen();

        Dialog dialog = waitForDialog("the update dialog");
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(login.getString(R.string.value_alert_checkversion_message_android_optional), message(dialog));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil("the app to close", login::isFinishing);
    }
}
