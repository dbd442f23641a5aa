package com.syvitor.ui.form;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syvitor.R;
import com.syvitor.common.ImageSizeHelper;
import com.syvitor.common.ImageUtil;
import com.syvitor.provider.LocalFileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

/**
 * Camera and gallery intents for the picture screens, and the files they leave behind: pictures
 * and their _small/_medium/_large thumbnails are kept in the app's files directory.
 */
public class PictureHelper {

    private static final String TAG = "PictureHelper";

    /**
     * Request codes the picture screens check in onActivityResult and onRequestPermissionsResult.
     */
    public static final int TAKE_PICTURE_REQUEST = 1;
    public static final int SELECT_PICTURE_REQUEST = 2;
    public static final int CAMERA_PERMISSION_REQUEST = 99;

    /**
     * The camera always writes to this one file in the files directory.
     */
    public static final String CAMERA_FILE_NAME = "image.jpg";

    /**
     * Starts the camera app, writing through LocalFileProvider into CAMERA_FILE_NAME. Without the
     * camera permission it is requested instead, and the screen calls back here once granted.
     */
    public void openCamera(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
            return;
        }
        // The provider opens the file read/write without truncating, so an older, larger capture
        // is removed first.
        activity.deleteFile(CAMERA_FILE_NAME);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(LocalFileProvider.CAMERA_FILE_URI + CAMERA_FILE_NAME));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, TAKE_PICTURE_REQUEST);
    }

    public void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, SELECT_PICTURE_REQUEST);
    }

    /**
     * Path of the last camera capture.
     */
    public String getLastImagePath(Context context) {
        return new File(context.getFilesDir(), CAMERA_FILE_NAME).getAbsolutePath();
    }

    /**
     * Tells the user that the picture was not uploaded and cannot be shown.
     */
    public Dialog getPictureUploadDialog(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.value_alert_title_oops)
                .setMessage(R.string.field_picture_not_uploaded)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    /**
     * Writes bitmap as fileName into the files directory: PNG for a .png name, JPEG at quality
     * (0-100) otherwise. False when the file could not be written.
     */
    public static boolean saveThumbnail(Context context, Bitmap bitmap, String fileName, int quality) {
        Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            Timber.tag(TAG).e(e, "saving %s failed", fileName);
            return false;
        }
    }

    /**
     * Saves the small, medium and large thumbnails of the picture at imagePath as name plus the
     * size suffix and the picture's extension, e.g. "12_small.jpg", next to the pictures in the
     * files directory. Sizes whose bitmap cannot be decoded are skipped.
     */
    public static void createThumbnails(Context context, String imagePath, String name) {
        ImageSizeHelper sizes = ImageSizeHelper.getInstance(context);
        String fileName = name + "." + ImageUtil.getExtensionFromPath(imagePath);

        Bitmap small = ImageUtil.getScaledAndCropedBitmap(imagePath, sizes.getSmallSize());
        if (small != null) {
            saveThumbnail(context, small, ImageUtil.getThumbnailName(fileName, ImageUtil.SMALL_SUFIX), ImageUtil.IMAGE_COMPRESSION_RATE);
        }
        Bitmap medium = ImageUtil.getScaledAndCropedBitmap(imagePath, sizes.getMediumSize());
        if (medium != null) {
            saveThumbnail(context, medium, ImageUtil.getThumbnailName(fileName, ImageUtil.MEDIUM_SUFIX), ImageUtil.IMAGE_COMPRESSION_RATE);
        }
        Bitmap large = ImageUtil.getScaledBitmap(context.getContentResolver(), imagePath, sizes.getLargeSize());
        if (large != null) {
            saveThumbnail(context, large, ImageUtil.getThumbnailName(fileName, ImageUtil.LARGE_SUFIX), ImageUtil.IMAGE_COMPRESSION_RATE);
        }
    }
}
