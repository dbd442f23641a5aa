/*
 * Base image view that picks what to show from a numeric download status, handing path-based
 * images and drawables to subclasses that know their own target size.
 */
package com.syvitor.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.syvitor.R;

public abstract class PictureView extends AppCompatImageView {
    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Status 8 clears the view, statuses 1, 2 and 6 load the file at imagePath, and 4, 5 and 7
     * each show a fixed drawable; any other value, such as 3, leaves the current image in place.
     */
    public void setImage(String imagePath, int downloadStatus) {


        if(downloadStatus == 8)
            setImageBitmap(null);

        else if (downloadStatus == 1 || downloadStatus == 6 || downloadStatus == 2) {
            setBitmap(imagePath);


        } else {
            if (downloadStatus == 4) {
                setResource(R.drawable.mi_logo_grey_256);

            } else if (downloadStatus == 5) {
                setResource(R.drawable.upload_failed_256);
            } else if (downloadStatus == 7) {
                setResource(R.drawable.image_unavailable_256);
            }
        }
    }

    public void hideImage() {

        // Passing null clears the image, the same result as status 8 in setImage.
        setImageBitmap(null);

    }


    /**
     * Subclasses decode the file at imagePath at their own size.
     */
    public abstract void setBitmap(String imagePath);

    public abstract void setResource(int resourceId);


}
