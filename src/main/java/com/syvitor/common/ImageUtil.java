/*
 * Static helpers that load image files into bitmaps sized for display or upload, correct their
 * EXIF rotation, and build or delete the names of cached thumbnail copies. Both file loaders
 * follow the same steps. A bounds-only pass picks a power-of-two sample size, and the file is
 * decoded at that size. A Matrix combining the EXIF rotation with a scale factor then yields the
 * final bitmap through Bitmap.createBitmap. getScaledBitmap fits the image inside the requested
 * size, while getScaledAndCropedBitmap fills it and trims the longer side evenly;
 * bitmapToByteArray JPEG-encodes the fitted result.
 */
package com.syvitor.common;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import timber.log.Timber;

public class ImageUtil {

    /**
     * Suffixes that getThumbnailName inserts before the extension to name the small, medium and
     * large cached copies of an image.
     */
    public static final String LARGE_SUFIX = "_large";
    public static final String MEDIUM_SUFIX = "_medium";
    public static final String SMALL_SUFIX = "_small";
    /**
     * A value in the 0–100 quality range that Bitmap.compress accepts as its quality argument.
     */
    public static final int IMAGE_COMPRESSION_RATE = 90;

    /**
     * Returns everything after the last slash, or the whole string when there is none, because
     * lastIndexOf gives -1 and the substring then starts at 0; null in gives null out.
     */
    public static String getFilenameFromPath(String path) {
        if (path != null) {
            return path.substring(path.lastIndexOf("/") + 1);
        }
        return null;
    }

    /**
     * Cuts at the last dot, so "a/b.jpg" gives "jpg"; a path with no dot comes back whole.
     */
    public static String getExtensionFromPath(String path) {
        if (path != null) {
            return path.substring(path.lastIndexOf(".") + 1);
        }
        return null;
    }

    /**
     * Fits the image at path within size via getScaledBitmap, then JPEG-encodes it at quality;
     * returns null when getScaledBitmap yields no bitmap.
     */
    public static byte[] bitmapToByteArray(ContentResolver resolver, String path, ImageSize size, int quality) {
        Bitmap bitmap = getScaledBitmap(resolver, path, size);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            return bos.toByteArray();
        }
        return null;
    }

    /**
     * Decodes the full resource and stretches it to exactly size.width by size.height, so aspect
     * ratio is not kept; the false argument turns off bilinear filtering.
     */
    public static Bitmap getScaledBitmapFromResource(Context context, int resourceId, ImageSize size) {
        return Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(context.getResources(), resourceId),
                size.width, size.height, false);
    }

    /**
     * Returns the image rotated per EXIF and shrunk to fit inside size with its aspect ratio kept,
     * never enlarged beyond its sampled size.
     */
    public static Bitmap getScaledBitmap(ContentResolver resolver, String path, ImageSize size) {
        BitmapFactory.Options options = getBitmapScaleOptions(path, size.height, size.width);
        Timber.tag("").e(" getScaledBitmap path before decode:" + path);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        // After the real decode, outWidth and outHeight hold the sampled bitmap's dimensions, not
        // the file's, and these are what the matrix scales from.
        int picHeight = options.outHeight;
        int picWidth = options.outWidth;
        Timber.tag("").e(" getScaledBitmap path:" + path);
        int degree = getRotationDegree(path);
        Matrix matrix = getScaleMatrix(picHeight, picWidth, size.height, size.width, degree);

        // A decode that fails reports non-positive dimensions, so this returns null instead of
        // transforming a missing bitmap.
        if (picWidth > 0 && picHeight > 0) {
            return Bitmap.createBitmap(bitmap, 0, 0, picWidth, picHeight, matrix, true);
        }
        return null;
    }

    /**
     * Fills size exactly: the shorter side is scaled to the target and the longer side is cropped
     * equally from both ends. Example: a decoded 1000x750 image and a 200x200 size give scaleOne
     * 267 and scaleTwo 200; the crop then starts at x 125 with width 749, which scales to about
     * 200x200.
     */
    public static Bitmap getScaledAndCropedBitmap(String path, ImageSize size) {
        BitmapFactory.Options options = getBitmapCropOptions(path, size.height, size.width);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        int picHeight = options.outHeight;
        int picWidth = options.outWidth;
        int scaleOne = 0;
        int scaleTwo = 0;
        // scaleOne and scaleTwo are the scaled width and height before cropping; a landscape image
        // matches its height to size.height, any other matches its width to size.width.
        if (picHeight < picWidth) {
            float scale = (float) picHeight / (float) size.height;
            scaleTwo = size.height;
            scaleOne = (int) (picWidth / scale + 0.5f);
        } else {
            float scale = (float) picWidth / (float) size.width;
            scaleOne = size.width;
            scaleTwo = (int) (picHeight / scale + 0.5f);
        }
        Timber.tag("").e(" getScaledAndCropedBitmap path:" + path);
        int degree = getRotationDegree(path);
        // The crop rectangle below is in unrotated source pixels; the matrix rotates and scales
        // only that region.
        Matrix matrix = new Matrix();
        if (degree > 0)
            matrix.setRotate(degree);
        float scaleX = (float) scaleOne / picWidth;
        float scaleY = (float) scaleTwo / picHeight;
        matrix.postScale(scaleX, scaleY);

        if (picWidth > 0) {
            // The offset divides half the excess output length by the scale to get source pixels,
            // centring the crop; the added 0.5f rounds to nearest.
            if (picWidth < picHeight) {
                int scaleHeight = (int) (size.height / scaleY + 0.5f);
                return Bitmap.createBitmap(bitmap, 0, (int) ((scaleTwo - size.height) / (2 * scaleY) + 0.5f), picWidth, scaleHeight, matrix, true);
            } else {
                int scaleWidth = (int) (size.width / scaleX + 0.5f);
                return Bitmap.createBitmap(bitmap, (int) ((scaleOne - size.width) / (2 * scaleX) + 0.5f), 0, scaleWidth, picHeight, matrix, true);
            }
        } else {
            return null;
        }
    }

    /**
     * Bounds-only decodes raise inSampleSize through 2, 4, 16, 256 until both dimensions fit; the
     * square root then steps back one value, so the decode stays larger than the target and the
     * matrix does the final shrink. Example: 4000x3000 into 800x600 tries 2 (2000x1500), 4
     * (1000x750) and 16 (about 250x188), then ends at 4.
     */
    private static BitmapFactory.Options getBitmapScaleOptions(String path, int height, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only dimensions are read; no pixel memory is allocated during the search.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(path, options);
        while (options.outHeight > height || options.outWidth > width) {
            if (options.inSampleSize == 1) {
                options.inSampleSize++;
            } else {
                // Squaring gives the sequence 2, 4, 16, 256, so the square root below lands on the
                // previous value each time (2 falls back to 1).
                options.inSampleSize = Double.valueOf(Math.pow(options.inSampleSize, 2)).intValue();
            }
            BitmapFactory.decodeFile(path, options);
        }
        if (options.inSampleSize > 1) {
            options.inSampleSize = Double.valueOf(Math.sqrt(options.inSampleSize)).intValue();
        }
        // Reset so the caller's decodeFile with these options returns pixels.
        options.inJustDecodeBounds = false;
        return options;
    }

    /**
     * Doubles the sample size while both halved dimensions stay at or above the request, so the
     * sampled image is not smaller than reqWidth by reqHeight. Example: 4000x3000 with request
     * 800x600 goes 2, then 4, and stops once 500 < 800, returning 4. A bounds-only decode must
     * fill options first.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Same search as getBitmapScaleOptions, but it stops as soon as either side fits, so the
     * chosen decode keeps both sides larger than the target whenever the file itself was. Cropping
     * needs this, since the shorter side must still cover the target.
     */
    private static BitmapFactory.Options getBitmapCropOptions(String path, int height, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(path, options);
        while (options.outHeight > height && options.outWidth > width) {
            if (options.inSampleSize == 1) {
                options.inSampleSize++;
            } else {
                options.inSampleSize = Double.valueOf(Math.pow(options.inSampleSize, 2)).intValue();
            }
            BitmapFactory.decodeFile(path, options);
        }
        if (options.inSampleSize > 1) {
            options.inSampleSize = Double.valueOf(Math.sqrt(options.inSampleSize)).intValue();
        }
        options.inJustDecodeBounds = false;
        return options;
    }

    /**
     * Computes factors that fit width by height inside newWidth by newHeight without enlarging,
     * capping width first and then height, keeping aspect ratio. Example: 1000x750 into 800x600
     * gives 800x600 (both 0.8); 500x900 gives 333x600.
     */
    private static Matrix getScaleMatrix(int height, int width, int newHeight, int newWidth, int degree) {
        int scaleOne = 0;
        int scaleTwo = 0;
        if (width > newWidth) {
            float scale = (float) width / (float) newWidth;
            scaleOne = newWidth;
            scaleTwo = (int) (height / scale + 0.5f);
        } else {
            scaleOne = width;
            scaleTwo = height;
        }
        if (scaleTwo > newHeight) {
            float scale = (float) scaleTwo / (float) newHeight;
            scaleOne = (int) (scaleOne / scale + 0.5f);
            scaleTwo = newHeight;
        }
        float scaleX = (float) scaleOne / width;
        float scaleY = (float) scaleTwo / height;
        Matrix matrix = new Matrix();
        if (degree > 0)
            matrix.setRotate(degree);
        // preScale puts the scale before the rotation, so points are scaled and then rotated.
        matrix.preScale(scaleX, scaleY);
        return matrix;
    }

    /**
     * Maps EXIF orientation to degrees; only the three plain rotations count, so a missing tag, a
     * mirrored orientation or an unreadable file gives 0.
     */
    private static int getRotationDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Removes the image and its three suffixed variants by name from the app's private file
     * storage; a null path does nothing, and absent files are skipped without error.
     */
    public static void deleteCachedThumbnails(Context context, String imagePath) {
        if (imagePath == null) {
            return;
        }

        Timber.tag("uploadPath").e("deleteCachedThumbnails()" + " called with: context = [" + context + "]" + ", imagePath = [" + imagePath + "]");

        context.deleteFile(imagePath);
        context.deleteFile(getThumbnailName(imagePath, SMALL_SUFIX));
        context.deleteFile(getThumbnailName(imagePath, MEDIUM_SUFIX));
        context.deleteFile(getThumbnailName(imagePath, LARGE_SUFIX));
    }

    /**
     * Inserts size before the last dot: "photo.jpg" with "_small" becomes "photo_small.jpg".
     * imagePath must contain a dot, or substring(0, -1) throws StringIndexOutOfBoundsException.
     */
    public static String getThumbnailName(String imagePath, String size) {
        int lastDotIndex = imagePath.lastIndexOf(".");
        return (imagePath.substring(0, lastDotIndex) + size + imagePath.substring(lastDotIndex));
    }
}
