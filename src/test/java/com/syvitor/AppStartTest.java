package com.syvitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.syvitor.ui.SplashActivity;
import com.syvitor.ui.authentication.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The app's start: the launcher's SplashActivity opens the login screen. */
@RunWith(AppProcessRunner.class)
public class AppStartTest {

    @Test
    public void splashOpensTheLoginScreen() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.username) instanceof AutoCompleteTextView);
        assertTrue(login.findViewById(R.id.password) instanceof EditText);
        assertEquals(View.VISIBLE, StubServerSession.button(login, login.getString(R.string.login_action)).getVisibility());
    }
}
