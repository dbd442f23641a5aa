/*
 * Computes image sizes from the screen: small and medium squares as fractions of the width, a
 * large size that depends on orientation, and a fixed square maximum. One shared instance captures
 * the display width and height when it is created, while getLargeSize reads the current
 * orientation on each call.
 */
package com.syvitor.common;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Utility to compute the different sizes of images based on the screen size:
 * small, medium, large and maximum.
 */
public class ImageSizeHelper {

    /**
     * Maximum image dimension in pixels
     */
    public static final int IMAGE_MAX_SIZE_PIXELS = 1920;

    /**
     * Created lazily by the first caller and shared afterwards; getInstance does no locking.
     */
    private static ImageSizeHelper instance;

    private final Context context;

    public int screenWidth;
    public int screenLength;


    public static ImageSizeHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ImageSizeHelper(context);
        }

        return instance;
    }

    private ImageSizeHelper(Context context) {
        // Keeps the application context so the shared instance does not hold an activity.
        this.context = context.getApplicationContext();

        // Compute display metrics
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenLength = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    public ImageSize getSmallSize() {
        // 30% of the captured width, for example 1080 × 0.3 = 324 pixels square; medium uses 40%,
        // giving 432.
        int size = (int) (screenWidth * 0.3);
        return new ImageSize(size);
    }

    public ImageSize getMediumSize() {
        int size = (int) (screenWidth * 0.4);
        return new ImageSize(size);
    }

    public ImageSize getLargeSize() {

        int padding; int width; int height;

        // Get margin according orientation
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            // In portrait the height is half the captured screen height and 20 dp is taken off the
            // width; on 1080 × 1920 at density 2.625 this gives 1028 × 960.
            height = screenLength / 2;

            padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
            width = screenWidth - padding;

        } else {

            // In landscape the height is the captured width less 100 dp and the width is the
            // captured height.
            height = screenWidth - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources().getDisplayMetrics());
            width = screenLength;

        }

        return new ImageSize(width, height);
    }

    public ImageSize getMaxSize() {
        return new ImageSize(IMAGE_MAX_SIZE_PIXELS);
    }

}
