/*
 * Shows an image at the large size, first showing a pre-made thumbnail when one can be decoded and
 * then the full picture scaled from its path; built-in drawables are scaled to a fraction of the
 * large height.
 */
package com.syvitor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.syvitor.common.ImageSize;
import com.syvitor.common.ImageSizeHelper;
import com.syvitor.common.ImageUtil;

public class LargePictureView extends PictureView {

    public LargePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBitmap(String imagePath) {

        // First display the thumbnail, if one exists
        Bitmap smallBitmap = BitmapFactory.decodeFile(ImageUtil.getThumbnailName(imagePath, "_large"), new BitmapFactory.Options());
        if (smallBitmap != null) {
            setImageBitmap(smallBitmap);
        }

        // Then display the basic large bitmap
        setImageBitmap(ImageUtil.getScaledBitmap(getContext().getContentResolver(), imagePath, ImageSizeHelper.getInstance(getContext()).getLargeSize()));
    }

    @Override
    public void setResource(int resourceId) {
        ImageSize screenSize = ImageSizeHelper.getInstance(getContext()).getLargeSize();
        // Drawables are sized from 70% of the large height, e.g. a large height of 1000 gives 700;
        // the cast truncates.
        setImageBitmap(ImageUtil.getScaledBitmapFromResource(getContext(), resourceId, new ImageSize((int) (screenSize.height * 0.7))));
    }
}
