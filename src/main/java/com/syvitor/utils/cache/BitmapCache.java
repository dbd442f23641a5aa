/*
 * Keeps decoded bitmaps in memory under string keys and fills misses with a Glide load that stores
 * the result and shows it in an ImageView. Entry weight is counted in kilobytes, the same unit
 * getCacheSize uses when it sizes the cache at an eighth of the heap limit. A DiskCache and
 * private PNG save/load helpers share the app-private info_img directory.
 */
package com.syvitor.utils.cache;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;
import com.syvitor.common.SyviTorApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * In-memory LRU cache of bitmaps keyed by string, sized in kilobytes.
 */

public class BitmapCache extends LruCache<String, Bitmap> {

    public static final String INFO_IMG_DIR = "info_img";

    DiskCache diskCache;
    public BitmapCache(int sizeCapacity) {
        super(sizeCapacity);

        ContextWrapper cw = new ContextWrapper(SyviTorApplication.getInstance());
        File directory = cw.getDir(INFO_IMG_DIR, Context.MODE_PRIVATE);


        diskCache = new DiskCache(sizeCapacity, -1L, directory);


    }

    public static int getCacheSize() {
        // maxMemory is in bytes, so dividing by 1024 gives kilobytes to match sizeOf. Example: a
        // 256 MB heap limit is 262144 KB, which gives a cache of 32768 KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;
        return cacheSize;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Integer division means a bitmap under 1024 bytes weighs 0 and never pushes anything out.
        // One whose getByteCount is 80000 weighs 78.
        return value.getByteCount() / 1024;
    }

    public Bitmap getBitmap(String url) {
        return get(url);
    }

    public void setBitmapOrDownload(final String key, Context context, final ImageView iv) {
        // On a hit the image is set synchronously on the caller's thread; only a miss goes through
        // Glide.
        if (hasBitmap(key))
            iv.setImageBitmap(getBitmap(key));
        else {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.override(200, 100);

            // When Glide delivers, the bitmap is first cached under the original key and then
            // shown, so the next call for the same key is a hit.
            BaseTarget target = new BaseTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    put(key, resource);
                    iv.setImageBitmap(resource);
                }

                @Override
                public void getSize(SizeReadyCallback cb) {

                }

                @Override
                public void removeCallback(SizeReadyCallback cb) {

                }
            };

            // Using the application context ties the request to the application's lifecycle
            // instead of the calling screen's.
            Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(getNewUrl(key))
                    .apply(requestOptions)
                    .into(target);

        }
    }

    private String getNewUrl(String url) {
        return null;
    }

    public void  setBitmap(String key,Bitmap bitmap){

        // An existing entry is kept rather than replaced, so a second bitmap for the same key is
        // dropped.
        if (!hasBitmap(key)) {
            put(key, bitmap);
        }
    }

    public boolean hasBitmap(String url) {
        // This goes through LruCache.get, which also marks the entry as most recently used, so a
        // mere presence check delays its eviction.
        return getBitmap(url) != null;
    }


    private String saveToInternalSorage(String key, Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(SyviTorApplication.getInstance());

        File directory = cw.getDir(INFO_IMG_DIR, Context.MODE_PRIVATE);
        File mypath = new File(directory, key);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the directory path, not the file path; any write failure is only printed, and
        // the path is still returned.
        return directory.getAbsolutePath();
    }


    private Bitmap loadImageFromStorage(String key) {

        try {

            ContextWrapper cw = new ContextWrapper(SyviTorApplication.getInstance());

            File directory = cw.getDir(INFO_IMG_DIR, Context.MODE_PRIVATE);


            File f = new File(directory, key);
            // Returns null when the file is missing, and BitmapFactory also yields null if the
            // bytes do not decode.
            Bitmap b = BitmapFactory.decodeStream(new FileInputStream(f));
            return b;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
