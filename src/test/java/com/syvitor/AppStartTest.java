package com.syvitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.syvitor.ui.SplashActivity;
import com.syvitor.ui.authentication.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashOpensTheLoginScreen() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.username));
        assertTrue(login.findViewById(R.id.password) instanceof EditText);
    }
}
