/*
 * Shows an image at the medium size, first showing a "_medium" thumbnail if one decodes and then
 * the picture scaled and cropped from its path; drawables are scaled to the medium size.
 */
package com.syvitor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.syvitor.common.ImageSizeHelper;
import com.syvitor.common.ImageUtil;

public class MediumPictureView extends PictureView {

    public MediumPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBitmap(String imagePath) {

        // First display the thumbnail, if one exists
        Bitmap smallBitmap = BitmapFactory.decodeFile(ImageUtil.getThumbnailName(imagePath, "_medium"),new BitmapFactory.Options());
        if(smallBitmap!=null) {
            setImageBitmap(smallBitmap);
        }

        // Then display the scaled and cropped bitmap
        setImageBitmap(ImageUtil.getScaledAndCropedBitmap(imagePath, ImageSizeHelper.getInstance(getContext()).getMediumSize()));
    }

    @Override
    public void setResource(int resourceId) {
        // The medium size is used as is, with no 70% reduction as in the large view.
        setImageBitmap(ImageUtil.getScaledBitmapFromResource(getContext(), resourceId, ImageSizeHelper.getInstance(getContext()).getMediumSize()));
    }
}
