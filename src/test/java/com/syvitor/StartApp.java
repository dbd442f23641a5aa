package com.syvitor;

import static com.syvitor.StubServerSession.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Starts the app as the launcher does, under Robolectric (its host here), against the server's
 * stand-in on loopback, and prints the screen it shows. Not part of the test suite:
 * mvn -q test -Dtest=StartApp (README).
 */
@RunWith(AppProcessRunner.class)
public class StartApp {

    @Rule
    public StubServerSession session = new StubServerSession();

    @Test
    public void start() throws ClassNotFoundException {
        Intent launch = session.app().getPackageManager().getLaunchIntentForPackage(session.app().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        waitUntil("the version check", () -> session.server.requests().contains("GET /api/mobileAppVersion/Android"));
        System.out.println("Server stand-in: https://127.0.0.1:" + session.server.port());
        System.out.println("Screen: " + screen.getClass().getName() + " \"" + screen.getTitle() + "\"");
        print(screen.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            line.append(" \"").append(text.getText()).append('"');
            if (text.getHint() != null) {
                line.append(" hint \"").append(text.getHint()).append('"');
            }
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
