package com.syvitor.utils.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import timber.log.Timber;

/**
 * Bitmaps kept as files in one directory, one file per key. When the files pass the capacity
 * (in kilobytes) the least recently written ones are deleted; entries older than maxAge
 * milliseconds are dropped on read (a negative maxAge keeps them forever).
 */
public class DiskCache implements Cache<String, Bitmap> {

    private static final String TAG = "DiskCache";

    private final int capacityKb;
    private final long maxAge;
    private final File directory;
    private final CachePolicy<Bitmap> policy = new BitmapPolicy();

    public DiskCache(int capacityKb, long maxAge, File directory) {
        this.capacityKb = capacityKb;
        this.maxAge = maxAge;
        this.directory = directory;
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    @Override
    public synchronized boolean put(String key, Bitmap value) {
        try {
            boolean written = policy.write(fileFor(key), value);
            trim();
            return written;
        } catch (IOException e) {
            Timber.tag(TAG).e(e, "put failed");
            return false;
        }
    }

    @Override
    public synchronized Bitmap get(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        if (maxAge >= 0 && System.currentTimeMillis() - file.lastModified() > maxAge) {
            file.delete();
            return null;
        }
        try {
            return policy.read(file);
        } catch (IOException e) {
            Timber.tag(TAG).e(e, "get failed");
            return null;
        }
    }

    @Override
    public synchronized void remove(String key) {
        fileFor(key).delete();
    }

    @Override
    public synchronized void clear() {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private void trim() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (int i = 0; i < files.length && total / 1024 > capacityKb; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    /**
     * Keys are often URLs, so the file name is the key's MD5 in hex.
     */
    private File fileFor(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return new File(directory, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class BitmapPolicy implements CachePolicy<Bitmap> {

        @Override
        public long size(Bitmap value) {
            return value.getByteCount();
        }

        @Override
        public boolean write(File file, Bitmap value) throws IOException {
            try (OutputStream out = new FileOutputStream(file)) {
                return value.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }

        @Override
        public Bitmap read(File file) throws IOException {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap == null) {
                throw new IOException("cannot decode " + file);
            }
            return bitmap;
        }
    }
}
