package com.syvitor;

import static com.syvitor.StubServerSession.backFromOtherApp;
import static com.syvitor.StubServerSession.backTo;
import static com.syvitor.StubServerSession.button;
import static com.syvitor.StubServerSession.leaveTheApp;
import static com.syvitor.StubServerSession.message;
import static com.syvitor.StubServerSession.openAdHocForms;
import static com.syvitor.StubServerSession.openForm;
import static com.syvitor.StubServerSession.openedController;
import static com.syvitor.StubServerSession.tapDrawerItem;
import static com.syvitor.StubServerSession.waitForDialog;
import static com.syvitor.StubServerSession.waitForMessage;
import static com.syvitor.StubServerSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitor.service.rest.photos.UploadS3Worker;
import com.syvitor.ui.MainActivity;
import com.syvitor.ui.form.AdHocFormListActivity;
import com.syvitor.ui.form.CategoryListFragment;
import com.syvitor.ui.form.FormDetailsActivity;
import com.syvitor.ui.form.PhotoItemActivity;
import com.syvitor.ui.form.PhotoSummaryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;
import java.util.concurrent.ExecutionException;

import javax.imageio.ImageIO;

/** Photos of a form: taken, described and categorised, uploaded after the submit, shown back. */
@RunWith(AppProcessRunner.class)
public class PhotoTest {

    @Rule
    public StubServerSession session = new StubServerSession();

    @Test
    public void twoPhotosAreUploadedAfterTheSubmitWithTheirCategoriesAndBytesAndShownBack() throws IOException {
        session.runWorkInTheAppsProcess();
        session.onAWorkingNetwork();
        shadowOf(session.app()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity home = session.signInToHome("alice", "Field#2026");
        AdHocFormListActivity list = openAdHocForms(home);
        FormDetailsActivity form = openForm(list, "Shelf Photos");

        PhotoSummaryActivity summary = openPhotos(form);
        takePhoto(summary, "Front shelf", 0);
        takePhoto(summary, "End cap", 0, 1);
        ViewGroup rows = summary.findViewById(R.id.picture_list_item_layout);
        assertEquals(2, rows.getChildCount());
        assertNotNull(((ImageView) rows.getChildAt(1).findViewById(R.id.picture_item_image)).getDrawable());
        summary.onBackPressed();
        backTo(form, summary);
        form.findViewById(R.id.fab).performClick();
        Dialog done = waitForMessage(form.getString(R.string.value_alert_form_submission_success));

        JsonArray photos = lastVisit().getAsJsonArray("fieldData").get(0).getAsJsonObject().getAsJsonArray("photoItem");
        waitUntil("both photos uploaded", () -> photos.get(0).getAsJsonObject().has("image") && photos.get(1).getAsJsonObject().has("image"));
        assertEquals(2, photos.size());
        assertEquals("Front shelf", photos.get(0).getAsJsonObject().get("photoDescription").getAsString());
        assertEquals("[2]", photos.get(0).getAsJsonObject().get("photoCategoryId").toString());
        assertEquals("End cap", photos.get(1).getAsJsonObject().get("photoDescription").getAsString());
        assertEquals("[2,1]", photos.get(1).getAsJsonObject().get("photoCategoryId").toString());
        byte[] image = Base64.getDecoder().decode(photos.get(0).getAsJsonObject().get("image").getAsString());
        assertEquals(640, ImageIO.read(new ByteArrayInputStream(image)).getWidth());
        waitUntil("the sent photos to leave the queue", () -> session.app().checkForPhotos() == 0);

        // The next visit shows the last one's photos, fetched from the server.
        ((AlertDialog) done).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        backTo(list, form);
        FormDetailsActivity next = openForm(list, "Shelf Photos");
        ((ViewGroup) next.findViewById(R.id.fieldsContainer)).findViewWithTag(7501).findViewById(R.id.history).performClick();
        ImageView shown = waitForDialog("the last visit's photos").findViewById(R.id.image);
        waitUntil("the photo", () -> shown.getDrawable() != null);
        assertTrue(session.server.requests().contains("GET /api/organizations/1/photos/" + photos.get(0).getAsJsonObject().get("photoId")));
        assertFalse(next.isFinishing());
    }

    @Test
    public void aPhotoNeedsACategoryAndARefusedUploadStaysUnsent() throws IOException {
        session.runWorkInTheAppsProcess();
        session.onAWorkingNetwork();
        shadowOf(session.app()).grantPermissions(Manifest.permission.CAMERA);
        session.server.refuse("PUT /uploads/*", 400);
        MainActivity home = session.signInToHome("alice", "Field#2026");
        AdHocFormListActivity list = openAdHocForms(home);
        FormDetailsActivity form = openForm(list, "Shelf Photos");
        PhotoSummaryActivity summary = openPhotos(form);

        PhotoItemActivity item = takePhoto(summary);
        describe(item, "Back store");
        Dialog refused = waitForDialog("the category's warning");
        assertEquals(item.getString(R.string.value_alert_photo_selectcategory), message(refused));
        assertFalse(item.isFinishing());
        refused.dismiss();
        describe(item, "Back store", 1);
        waitUntil("the photo saved", item::isFinishing);
        backTo(summary, item);
        summary.onBackPressed();
        backTo(form, summary);
        form.findViewById(R.id.fab).performClick();
        ((AlertDialog) waitForMessage(form.getString(R.string.value_alert_form_submission_success))).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil("the upload's answer", () -> uploadWork().getRunAttemptCount() > 0 && uploadWork().getState() != WorkInfo.State.RUNNING);
        assertEquals(WorkInfo.State.ENQUEUED, uploadWork().getState());
        assertFalse(lastVisit().getAsJsonArray("fieldData").get(0).getAsJsonObject().getAsJsonArray("photoItem").get(0).getAsJsonObject().has("image"));
        assertEquals(1, session.app().checkForPhotos());
        tapDrawerItem(home, R.id.nav_logout);
        Dialog logOut = waitForDialog("the logout confirmation");
        TextView title = logOut.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(home.getString(R.string.value_alert_logoutconfirm_unsent_photos), title.getText().toString());
        logOut.cancel();

        leaveTheApp();
        Notification unsent = shadowOf(session.app().getSystemService(NotificationManager.class)).getNotification(666);
        assertEquals(session.app().getString(R.string.upload_picture_still, "1"), unsent.extras.getString(Notification.EXTRA_TEXT));
    }

    /** The upload step of the photo's work, as WorkManager holds it. */
    private WorkInfo uploadWork() {
        try {
            return WorkManager.getInstance(session.app()).getWorkInfosByTag(UploadS3Worker.class.getName()).get().get(0);
        } catch (ExecutionException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the picture field: its photo list opens. */
    private static PhotoSummaryActivity openPhotos(FormDetailsActivity form) {
        ViewGroup fields = form.findViewById(R.id.fieldsContainer);
        fields.findViewWithTag(7501).performClick();
        return openedController(form, PhotoSummaryActivity.class).get();
    }

    /**
     * Takes a photo with the camera (the device's own app: it writes the picture where it is asked
     * to and answers OK), describes it, checks these categories (positions in the list) and saves it.
     */
    private void takePhoto(PhotoSummaryActivity summary, String description, int... categories) throws IOException {
        PhotoItemActivity item = takePhoto(summary);
        describe(item, description, categories);
        waitUntil("the photo saved", item::isFinishing);
        backTo(summary, item);
    }

    /** Takes a photo with the camera: its screen opens, with the categories to check. */
    private PhotoItemActivity takePhoto(PhotoSummaryActivity summary) throws IOException {
        button(summary, summary.getString(R.string.screen_camera)).performClick();
        Intent capture = shadowOf(summary).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = session.app().getContentResolver().openOutputStream(output)) {
            ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        backFromOtherApp(summary, capture, Activity.RESULT_OK, new Intent());

        PhotoItemActivity item = openedController(summary, PhotoItemActivity.class).get();
        session.runStartedServices();
        ListView list = categories(item);
        waitUntil("the categories", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        return item;
    }

    /** Types the description, checks these categories (positions in the list) and taps Save. */
    private static void describe(PhotoItemActivity item, String description, int... categories) {
        ListView list = categories(item);
        ((EditText) list.findViewById(R.id.descriptionEditView)).setText(description);
        for (int category : categories) {
            shadowOf(list).performItemClick(category + 1);
        }
        button(item, item.getString(R.string.picture_item_submit)).performClick();
    }

    /** The photo's screen's list: its header (photo and description), then the categories. */
    private static ListView categories(PhotoItemActivity item) {
        return ((CategoryListFragment) item.getSupportFragmentManager().findFragmentById(R.id.category_list_fragment)).getListView();
    }

    private JsonObject lastVisit() {
        JsonArray visits = session.server.data().getAsJsonArray("visits");
        return visits.get(visits.size() - 1).getAsJsonObject();
    }
}
