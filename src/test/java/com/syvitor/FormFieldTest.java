package com.syvitor;

import static com.syvitor.StubServerSession.answer;
import static com.syvitor.StubServerSession.backFromOtherApp;
import static com.syvitor.StubServerSession.backTo;
import static com.syvitor.StubServerSession.homeAfter;
import static com.syvitor.StubServerSession.leaveTheApp;
import static com.syvitor.StubServerSession.openAdHocForms;
import static com.syvitor.StubServerSession.openForm;
import static com.syvitor.StubServerSession.opened;
import static com.syvitor.StubServerSession.openedController;
import static com.syvitor.StubServerSession.waitForMessage;
import static com.syvitor.StubServerSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.client.android.Intents;
import com.syvitor.manager.FormAlarmManager;
import com.syvitor.ui.MainActivity;
import com.syvitor.ui.authentication.LoginActivity;
import com.syvitor.ui.form.DrawingActivity;
import com.syvitor.ui.form.FormDetailsActivity;
import com.syvitor.ui.form.FullScreenImageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Form fields with their own screens (signature, barcode, informational picture), e-mailing a form, form reminders. */
@RunWith(AppProcessRunner.class)
public class FormFieldTest {

    @Rule
    public StubServerSession session = new StubServerSession();

    @Test
    public void aDrawnSignatureAndAScannedCodeAreSubmitted() {
        FormDetailsActivity form = openDeliverySignOff(session.signInToHome("alice", "Field#2026"));

        sign(form);
        field(form, 7602).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(form).getNextStartedActivityForResult();
        Intent scanned = new Intent().putExtra(Intents.Scan.RESULT, "5901234123457").putExtra(Intents.Scan.RESULT_FORMAT, "EAN_13");
        backFromOtherApp(form, scan.intent, Activity.RESULT_OK, scanned);
        assertEquals("5901234123457", ((TextView) field(form, 7602).findViewById(R.id.barcode)).getText().toString());
        form.findViewById(R.id.fab).performClick();
        waitForMessage(form.getString(R.string.value_alert_form_submission_success));

        JsonArray visits = session.server.data().getAsJsonArray("visits");
        JsonObject visit = visits.get(visits.size() - 1).getAsJsonObject();
        assertEquals(706, visit.get("formId").getAsInt());
        assertTrue(answer(visit, 7603).get("signature").getAsString().contains("<polyline points="));
        JsonObject code = JsonParser.parseString(answer(visit, 7602).get("text").getAsString()).getAsJsonObject();
        assertEquals("5901234123457", code.get("barcode").getAsString());
        assertEquals("3", code.get("format").getAsString());
    }

    @Test
    public void theInformationalPictureShowsFullScreenAndTheMailOffersTheFormWithItsImages() throws IOException {
        FormDetailsActivity form = openDeliverySignOff(session.signInToHome("alice", "Field#2026"));
        ImageView picture = field(form, 7601).findViewById(R.id.info_image);
        waitUntil("the informational picture", () -> picture.getDrawable() != null);
        assertTrue(session.server.requests().contains("GET /images/crates.png"));
        picture.performClick();
        FullScreenImageActivity fullScreen = openedController(form, FullScreenImageActivity.class).get();
        ImageView large = fullScreen.findViewById(R.id.info_image_view);
        waitUntil("the picture full screen", () -> large.getDrawable() instanceof BitmapDrawable);
        fullScreen.onBackPressed();
        backTo(form, fullScreen);

        sign(form);
        form.findViewById(R.id.form_email).performClick();
        Intent chooser = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("Delivery Sign-off", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String html = mail.getStringExtra(Intent.EXTRA_HTML_TEXT);
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertTrue(html, html.contains("Stack the crates as shown: </b><b><br>Image: </b>crates.png"));
        assertTrue(html, html.contains("Receiver's signature") && html.contains(day + "_02.jpg"));
        List<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse("content://com.syvitor.provider.local.file/mail/attachment/images.zip"), attached.get(0));
        List<String> images = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(session.app().getContentResolver().openInputStream(attached.get(0)))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                assertTrue(zip.readAllBytes().length > 0);
                images.add(entry.getName());
            }
        }
        assertEquals(List.of(day + "_01.jpg", day + "_02.jpg"), images);
    }

    @Test
    public void aReminderWhileAwayNotifiesAndItsTapReopensTheRunningForm() {
        openDeliverySignOff(session.signInToHome("alice", "Field#2026"));
        AlarmManager alarms = session.app().getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm reminder = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (FormAlarmManager.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                reminder = alarm;
            }
        }
        assertEquals(System.currentTimeMillis() + 30 * 60_000L, reminder.triggerAtTime, 5000);

        leaveTheApp();
        shadowOf(alarms).fireAlarm(reminder);
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(session.app().getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("The Delivery Sign-off Form is still running.", shadowOf(notification).getContentText().toString());
        assertEquals("Snooze", notification.actions[0].title.toString());

        Intent[] tap = shadowOf(notification.contentIntent).getSavedIntents();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, tap[tap.length - 1]).setup().get();
        FormDetailsActivity running = opened(homeAfter(login), FormDetailsActivity.class);
        waitUntil("the running form's fields", () -> field(running, 7603) != null);
        assertEquals("Delivery Sign-off", ((TextView) running.findViewById(R.id.title)).getText().toString());
    }

    private static FormDetailsActivity openDeliverySignOff(MainActivity home) {
        return openForm(openAdHocForms(home), "Delivery Sign-off");
    }

    /** Taps the signature field, draws a stroke on its pad and saves it. */
    private static void sign(FormDetailsActivity form) {
        View thumbnail = field(form, 7603).findViewById(R.id.signaturePad);
        touch(thumbnail, MotionEvent.ACTION_DOWN, 10, 10);
        touch(thumbnail, MotionEvent.ACTION_UP, 10, 10);
        DrawingActivity drawing = openedController(form, DrawingActivity.class).get();
        View pad = drawing.findViewById(R.id.signature_pad);
        touch(pad, MotionEvent.ACTION_DOWN, 20, 30);
        touch(pad, MotionEvent.ACTION_MOVE, 60, 45);
        touch(pad, MotionEvent.ACTION_MOVE, 110, 35);
        touch(pad, MotionEvent.ACTION_UP, 110, 35);
        shadowOf(drawing).clickMenuItem(R.id.save);
        waitUntil("the signature saved", drawing::isFinishing);
        backTo(form, drawing);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The view of the form's field with this id. */
    private static View field(FormDetailsActivity form, int fieldId) {
        return ((ViewGroup) form.findViewById(R.id.fieldsContainer)).findViewWithTag(fieldId);
    }
}
